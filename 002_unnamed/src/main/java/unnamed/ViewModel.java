package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The layers a view shows, in loading order, and the listeners told when a layer is loaded, changes
 * or is removed.
 */
public class ViewModel {

    private final List<Object> layers = new ArrayList<>();
    /**
     * Copy-on-write: each notification loop walks a snapshot, so listeners may add or remove
     * listeners without the model's lock.
     */
    private final List<LayerListener> listeners = new CopyOnWriteArrayList<>();

    public void addLayerListener(LayerListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLayerListener(LayerListener listener) {
        listeners.remove(listener);
    }

    public synchronized List<Object> getLayers() {
        // A snapshot; later loads and removals don't change it.
        return Collections.unmodifiableList(new ArrayList<>(layers));
    }

    public synchronized boolean contains(Object layer) {
        return layers.contains(layer);
    }

    /** Adds the loaded layer (once) and tells the listeners. */
    public void layerLoaded(Object layer) {
        // The lock covers only the list; listeners are called outside it.
        synchronized (this) {
            if (!layers.contains(layer)) {
                layers.add(layer);
            }
        }
        // Listeners are told even when the layer was already held, so loading it again notifies
        // again.
        LayerEvent event = new LayerEvent(this, layer);
        for (LayerListener listener : listeners) {
            listener.onLayerLoaded(event);
        }
    }

    /** Tells the listeners that a layer of this model changed; a layer it doesn't hold is ignored. */
    public void layerChanged(Object layer) {
        if (!contains(layer)) {
            return;
        }
        LayerEvent event = new LayerEvent(this, layer);
        for (LayerListener listener : listeners) {
            listener.onLayerChanged(event);
        }
    }

    /** Removes the layer and tells the listeners; returns false if the model didn't hold it. */
    public boolean layerRemoved(Object layer) {
        synchronized (this) {
            if (!layers.remove(layer)) {
                return false;
            }
        }
        LayerEvent event = new LayerEvent(this, layer);
        for (LayerListener listener : listeners) {
            listener.onLayerRemoved(event);
        }
        return true;
    }
}
