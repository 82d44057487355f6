package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * The session's tasks as the queue table shows them: an outline with one node per task, its subtasks below it.
 * The table the outline feeds is kept so that it can be told to reload.
 */
public class TaskOutline {

    private final Supplier<List<Task>> tasks;
    private DraggableTreeTable table;

    /** An outline of the tasks the supplier gives (read again each time the tree is built). */
    public TaskOutline(Supplier<List<Task>> tasks) {
        this.tasks = tasks;
    }

    /** The tasks listed, in order; empty when there are none. */
    public List<Task> getTasks() {
        // A null supplier, or one that gives null, yields an empty list, so callers never need a
        // null check.
        List<Task> list = tasks != null ? tasks.get() : null;
        return list != null ? list : Collections.emptyList();
    }

    /** The outline: under a root node, one node per task. */
    public OutlineNode getOutline() {
        // A new root is built on every call, so a change in what the supplier gives shows on the
        // next build.
        OutlineNode root = new OutlineNode(this);
        // The loop runs over a copy, so a change to the supplied list while nodes are added can't
        // break it.
        for (Task task : new ArrayList<>(getTasks())) {
            root.addChild(task);
        }
        return root;
    }

    /** The tree the tables load, built from {@link #getOutline()}. */
    public TreeNode3 getRoot() {
        return getOutline().createMenu(true);
    }

    /** The tree the queue table reloads when told of a change (see {@link #getRoot()}). */
    public TreeNode3 createDocument() {
        return getRoot();
    }

    /** The table that shows the outline; null until one is set. */
    public DraggableTreeTable getTable() {
        return table;
    }

    public void setTable(DraggableTreeTable table) {
        this.table = table;
    }
}
