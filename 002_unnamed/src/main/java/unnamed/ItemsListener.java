package unnamed;

import java.util.EventListener;

/** Told when items of a model are added, changed, moved, selected or removed. */
public interface ItemsListener extends EventListener {

    /**
     * Every callback gets an event whose item list is a read-only copy.
     */
    void nodeAdded(ItemsEvent event);

    void nodeChanged(ItemsEvent event);

    void nodeMoved(ItemsEvent event);

    void nodeSelected(ItemsEvent event);

    void nodeRemoved(ItemsEvent event);
}
