package unnamed;

import java.util.EventListener;

/**
 * Told when a layer of a {@link ViewModel} is loaded, changes, or is removed.
 */
public interface LayerListener extends EventListener {

    /**
     * Each call gets an event naming the model and the layer concerned.
     */
    void onLayerLoaded(LayerEvent event);

    void onLayerChanged(LayerEvent event);

    void onLayerRemoved(LayerEvent event);
}
