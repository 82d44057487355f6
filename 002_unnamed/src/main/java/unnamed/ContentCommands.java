package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The edits of a material's content: objects added to its groups, in order. Items of the scene go into the group
 * itself; other objects (image sets...) are kept with it. An undoable addition can be taken back with undo().
 */
public class ContentCommands {

    private final Material3 material;
    private final Map<Layer2, List<Object>> added = new LinkedHashMap<>();
    private final Deque<Object[]> undoable = new ArrayDeque<>();

    public ContentCommands(Material3 material) {
        this.material = material;
    }

    public Material3 getMaterial() {
        return material;
    }

    /**
     * Adds the object to the group at the index (-1: last) with the export options; then runs the follow-up, when it
     * is a Runnable.
     */
    public synchronized void add(Object item, Layer2 group, ExportOptions2 options, boolean undo, int index,
            Object followUp) {
        if (item == null) {
            return;
        }
        // A null group is a key of its own; its objects are only kept here and never reach a scene
        // group.
        List<Object> items = added.computeIfAbsent(group, g -> new ArrayList<>());
        // An index below 0 or past the end appends. For example, index 7 with 3 items adds at
        // position 3.
        int at = index < 0 || index > items.size() ? items.size() : index;
        items.add(at, item);
        if (group != null && item instanceof Item5) {
            group.addItem((Item5) item);
        }
        if (undo) {
            // The group is stored with the item so that undo removes it from the same list and
            // group.
            undoable.push(new Object[] {item, group});
        }
        // The follow-up runs while the lock is still held, after the addition is recorded.
        if (followUp instanceof Runnable) {
            ((Runnable) followUp).run();
        }
    }

    /** The objects added to the group, in order. */
    public synchronized List<Object> getItems(Layer2 group) {
        List<Object> items = added.get(group);
        // A copy, so callers cannot change the record; a group with no additions gives an empty
        // list.
        return items != null ? new ArrayList<>(items) : new ArrayList<>();
    }

    public synchronized boolean canUndo() {
        return !undoable.isEmpty();
    }

    /** Takes back the last undoable addition; false when there is none. */
    public synchronized boolean undo() {
        Object[] last = undoable.poll();
        if (last == null) {
            return false;
        }
        Layer2 group = (Layer2) last[1];
        List<Object> items = added.get(group);
        if (items != null) {
            // List.remove(Object) takes out the first equal entry; if the same object was added
            // twice, that is the earlier one.
            items.remove(last[0]);
        }
        if (group != null && last[0] instanceof Item5) {
            group.removeItem((Item5) last[0]);
        }
        return true;
    }
}
