package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observer;
import java.util.function.Supplier;

/**
 * The registry of a session's scene objects as the files table shows them: a tree with one node per object (its
 * child objects below it), each holding the object. The table the registry feeds is kept so that it can be told
 * to reload; observers hear of property changes.
 */
public class Registry3 implements Context3 {

    private final Supplier<List<Item3>> objects;
    private final ObserverRegistry observers = new ObserverRegistry();
    private DraggableTreeTable table;

    /** A registry of the objects the supplier gives (read again each time the tree is built). */
    public Registry3(Supplier<List<Item3>> objects) {
        this.objects = objects;
    }

    /** The objects listed, in order; empty when there are none. */
    public List<Item3> getObjects() {
        // A missing supplier and a supplier that gives null both count as no objects.
        List<Item3> list = objects != null ? objects.get() : null;
        return list != null ? list : Collections.emptyList();
    }

    /** The tree of the objects: under a root, one node per object, its child objects below it. */
    public TreeNode3 getRoot() {
        TreeNode3 root = new TreeNode3();
        // The root holds a transferable with no value; only object nodes carry one.
        root.setElement(new NodeTransferable(null));
        // Iterates a copy taken before building, so the tree matches the list as it stood when
        // getRoot began.
        for (Item3 object : new ArrayList<>(getObjects())) {
            root.addChild(nodeOf(object));
        }
        return root;
    }

    /** The tree the tables load: {@link #getRoot()}. */
    public TreeNode3 getTreeData() {
        return getRoot();
    }

    /**
     * Builds a fresh subtree on each call. Child links must not lead back to an ancestor: the
     * recursion follows them with no depth limit.
     */
    private TreeNode3 nodeOf(Item3 object) {
        TreeNode13 value = new TreeNode13(this);
        value.setValue(object);
        TreeNode3 node = new TreeNode3();
        node.setElement(new NodeTransferable(value));
        for (Item3 child : object.getChildren()) {
            node.addChild(nodeOf(child));
        }
        return node;
    }

    /** The table that shows the registry; null until one is set. */
    public DraggableTreeTable getTable() {
        return table;
    }

    public void setTable(DraggableTreeTable table) {
        this.table = table;
    }

    @Override
    public void addObserver(PropertyKey key, Observer observer) {
        observers.addObserver3(key, observer);
    }

    @Override
    public void removeObserver(PropertyKey key, Observer observer) {
        observers.removeObserver(key, observer);
    }
}
