package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The index of the entities of a document or view: keeps each entity once, in the order added, and hands
 * them out for the views that rebuild their entries from it.
 */
public class ItemIndex {

    private final Set<Entity2> items = new LinkedHashSet<>();

    public synchronized boolean add(Entity2 item) {
        return item != null && items.add(item);
    }

    public synchronized boolean remove(Entity2 item) {
        return items.remove(item);
    }

    public synchronized boolean contains(Entity2 item) {
        return items.contains(item);
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized int size() {
        return items.size();
    }

    /** The indexed entities, in the order added. */
    public synchronized List<Entity2> getItems() {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    /** The indexed entities, as entries to build views from. */
    public List<Entity2> getEntries() {
        return getItems();
    }
}
