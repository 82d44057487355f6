package unnamed;

import java.util.EventListener;

/**
 * Told of the changes of the model that the item controllers follow: a change of one item
 * (moved, changed, deleted) and a change of a group of the structure, which may come in steps
 * (a matrix dragged by the user begins, goes on, ends or is aborted).
 */
public interface ItemEventListener extends EventListener {

    /**
     * Called for a change of one item.
     */
    void handleEvent(ChangeEvent2 event);

    /**
     * Called for a group change, possibly once for each step of a drag.
     */
    void handleChange(EventContext2 event);
}
