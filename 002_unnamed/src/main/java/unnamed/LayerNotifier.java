package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Tells the listeners of a layer (group) that it changed: an item was added, the group was modified. A deferred
 * change is told later on the event thread; the others at once.
 */
public class LayerNotifier {

    private final Layer2 layer;
    /**
     * Copy-on-write, so a listener may add or remove listeners while being told; each round sees
     * the list as it was when the round began.
     */
    private final List<Consumer<ChangeEvent2>> listeners = new CopyOnWriteArrayList<>();

    public LayerNotifier(Layer2 layer) {
        this.layer = layer;
    }

    public Layer2 getLayer() {
        return layer;
    }

    public void addListener(Consumer<ChangeEvent2> listener) {
        // A listener is registered at most once; null is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Consumer<ChangeEvent2> listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners that the group changed. */
    public void fire(ChangeType type, Layer2 group, boolean deferred) {
        stateChanged(type, group, deferred, null);
    }

    /** Tells the listeners that the group changed, about the item (none for null). */
    public void stateChanged(ChangeType type, Layer2 group, boolean deferred, Object item) {
        // A null group makes this notifier's layer the source; a null item reports the group as
        // the item.
        ChangeEvent2 event = new ChangeEvent2(group != null ? group : layer, type, item != null ? item : group);
        // The event is built now, even when it is told later.
        Runnable tell = () -> {
            for (Consumer<ChangeEvent2> listener : listeners) {
                listener.accept(event);
            }
        };
        if (deferred) {
            // With deferred, this returns before any listener runs; otherwise listeners run on the
            // caller's thread.
            SwingUtilities.invokeLater(tell);
        } else {
            tell.run();
        }
    }
}
