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

    /**
     * Linked set: no duplicates by equals, iteration keeps insertion order, and every access locks
     * on this index.
     */
    private final Set<Entity2> items = new LinkedHashSet<>();

    public synchronized boolean add(Entity2 item) {
        // Null is refused with false instead of stored; adding an entity again gives false and
        // keeps its first place.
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

    /** The indexed entity of the given id; null if none has it. */
    public synchronized Entity2 getEntity(long id) {
        // Linear scan; if two entities share an id, the first added wins.
        for (Entity2 item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /** The indexed entities, in the order added. */
    public synchronized List<Entity2> getItems() {
        // A snapshot copy, so the caller may iterate it without holding the lock.
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    /** Moves a gizmo into a group: the gizmo is attached to the group's geometry, keeping its context. */
    public static void moveVertex(AbstractGizmo vertex, AppState group) {
        if (vertex == null || group == null) {
            return;
        }
        // The gizmo is initialized again on the group's geometry with its own context.
        vertex.initialize(vertex.getContext(), group.getGeometry());
    }

    /**
     * Moves a group to another place of the structure (also into another document's tree).
     *
     * @param group        the group moved
     * @param target       the group it is dropped on
     * @param asChild      true to put it under the target, false to put it next to the target
     * @param selection    the object to select once moved; null to keep the selection
     * @param markModified true to mark the documents involved as modified
     * @param done         run after the move; may be null
     * @return false if the group can't go there (onto itself, into its own subtree, or next to a root group)
     */
    public static boolean moveItem(AppState group, AppState target, boolean asChild, Object selection,
                                   boolean markModified, Runnable done) {
        if (group == null || target == null) {
            return false;
        }
        // Dropping next to a root target gives no parent to go under, which is refused below.
        AppState parent = asChild ? target : target.getParent();
        // Walks up from the new parent; meeting the group means a move onto itself or into its own
        // subtree.
        for (AppState p = parent; p != null; p = p.getParent()) {
            if (p == group) {
                return false;
            }
        }
        if (parent == null) {
            return false;
        }
        // Taken before addChild, since the move may change the group's document.
        Document2 from = group.getDocument();
        parent.addChild(group);
        if (markModified) {
            if (from != null) {
                from.setModified(true);
            }
            if (parent.getDocument() != null) {
                parent.getDocument().setModified(true);
            }
        }
        if (selection != null) {
            SelectionManager.getInstance().selectObject(selection);
        }
        if (done != null) {
            done.run();
        }
        return true;
    }

    /** The indexed entities, as entries to build views from. */
    public List<Entity2> getEntries() {
        // Not synchronized itself; getItems takes the lock.
        return getItems();
    }
}
