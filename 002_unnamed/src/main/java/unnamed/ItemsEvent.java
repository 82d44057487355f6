package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

/**
 * Event about a set of items of a model (added, changed, moved or selected).
 */
public class ItemsEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final List<ObjectProperty> items;

    public ItemsEvent(Object source, List<ObjectProperty> items) {
        super(source);
        // Copies the list so the caller's later changes don't reach the event; null becomes empty.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    /** The items the event is about. */
    public List<ObjectProperty> getItems() {
        return Collections.unmodifiableList(items);
    }
}
