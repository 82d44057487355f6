package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ViewModelTest {

    private static final class Recorder implements LayerListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onLayerLoaded(LayerEvent event) {
            calls.add("loaded " + event.getLayer());
        }

        @Override
        public void onLayerChanged(LayerEvent event) {
            calls.add("changed " + event.getLayer());
        }

        @Override
        public void onLayerRemoved(LayerEvent event) {
            calls.add("removed " + event.getLayer());
        }
    }

    @Test
    void layersAndListenerCalls() {
        ViewModel model = new ViewModel();
        Recorder recorder = new Recorder();
        model.addLayerListener(recorder);
        model.addLayerListener(recorder); // registered once

        model.layerLoaded("scan");
        model.layerLoaded("plan");
        model.layerLoaded("scan"); // loaded again: told, but kept once
        assertEquals(List.of("scan", "plan"), model.getLayers());

        model.layerChanged("plan");
        model.layerChanged("photo"); // not a layer of the model: nobody is told
        assertTrue(model.layerRemoved("scan"));
        assertFalse(model.layerRemoved("scan"));
        assertEquals(List.of("plan"), model.getLayers());

        assertEquals(List.of("loaded scan", "loaded plan", "loaded scan", "changed plan", "removed scan"), recorder.calls);

        model.removeLayerListener(recorder);
        model.layerRemoved("plan");
        assertEquals(5, recorder.calls.size());
        assertTrue(model.getLayers().isEmpty());
    }
}
