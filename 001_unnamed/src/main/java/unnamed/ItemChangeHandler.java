package unnamed;

import java.util.EventListener;

/**
 * Told of the changes of the model's items, one event per change (what changed and on which item), and of the
 * change notices that carry no item.
 */
public interface ItemChangeHandler extends EventListener {

    /** An item of the model changed; the event says which and how. */
    void handleChange(ItemChangeEvent event);

    /** A change notice without an item arrived. */
    void handleEmpty(ChangeNotice notice);
}
