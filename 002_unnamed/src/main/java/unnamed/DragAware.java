package unnamed;

import java.util.EventListener;

/**
 * A tree or panel that takes part in dragging and selection between views; filter panels keep
 * such listeners in their listener lists and tell them when the selection is made or cleared.
 */
public interface DragAware extends EventListener {

    /** Items were selected in the filter panel. */
    default void handleSelection(SelectionEvent event) {
    }

    /** The filter panel's selection was cleared. */
    default void handleClear(SelectionEvent event) {
    }
}
