package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * The controller of a tree of items: it keeps the items of its model, builds the tree that the tree tables show
 * (one row per item under an empty root) and tells the tables attached to it when its items change.
 */
public class ItemTreeController {

    /** The key of the current column set; null while none is chosen. */
    private static String currentKey;

    /**
     * Static, so one key is shared by every controller and table, not kept per tree.
     */
    public static String getCurrentKey() {
        return currentKey;
    }

    public static void setCurrentKey(String key) {
        currentKey = key;
    }

    private final Object model;
    /**
     * One row per item, matched by identity. addItem refuses repeats; loadItems only skips nulls.
     */
    private final List<ItemTreeNode> nodes = new ArrayList<>();
    private final EventListenerList listeners = new EventListenerList();

    /**
     * @param model the model whose items the tree shows
     */
    public ItemTreeController(Object model) {
        this.model = model;
    }

    public Object getModel() {
        return model;
    }

    /** The rows of the tree, in the order of the items. */
    public List<ItemTreeNode> getNodes() {
        // A copy, so callers cannot change the rows.
        return new ArrayList<>(nodes);
    }

    /** The items of the tree, in order. */
    public List<Item> getItems() {
        List<Item> items = new ArrayList<>();
        for (ItemTreeNode node : nodes) {
            items.add(node.getData());
        }
        return items;
    }

    /** Replaces the items of the tree and tells the attached tables. */
    public void loadItems(List<? extends Item> items) {
        // Clears first. A null or empty list leaves an empty tree, and the tables are still told.
        nodes.clear();
        if (items != null) {
            for (Item item : items) {
                if (item != null) {
                    nodes.add(new ItemTreeNode(item));
                }
            }
        }
        // getListeners returns a new array, so a table may detach while it is being notified.
        for (NodeListener4 listener : getListeners()) {
            // The change is made without arguments and names no item, so tables read the new state
            // from this controller.
            listener.nodeChanged(new NodeChange());
        }
    }

    /** Adds the item as the last row, unless it has one, and tells the attached tables. */
    public void addItem(Item item) {
        // The check is by identity, so an equal but distinct item gets its own row.
        if (item == null || findNode(item) != null) {
            return;
        }
        nodes.add(new ItemTreeNode(item));
        for (NodeListener4 listener : getListeners()) {
            listener.nodeAdded(new NodeChange());
        }
    }

    /** Takes the item's row out and tells the attached tables. */
    public void removeItem(Item item) {
        ItemTreeNode node = findNode(item);
        if (node == null) {
            return;
        }
        nodes.remove(node);
        for (NodeListener4 listener : getListeners()) {
            listener.nodeRemoved(new NodeChange());
        }
    }

    /** Tells the attached tables that the item changed in place. */
    public void updateItem(Item item) {
        // An item without a row is ignored, and no event is sent for it.
        if (findNode(item) == null) {
            return;
        }
        for (NodeListener4 listener : getListeners()) {
            listener.nodeUpdated(new NodeChange());
        }
    }

    /** The row of the item, null if it has none. */
    public ItemTreeNode findNode(Item item) {
        for (ItemTreeNode node : nodes) {
            // Identity, not equals.
            if (node.getData() == item) {
                return node;
            }
        }
        return null;
    }

    /** The tree of the items: an empty root with one child per item. */
    public TreeNode2 buildTree() {
        TreeNode2 root = new TreeNode2();
        // The root wraps null and stands for no item. Children wrap the ItemTreeNode, not the Item
        // itself.
        root.setNode(new TransferableNode(null));
        for (ItemTreeNode node : nodes) {
            TreeNode2 child = new TreeNode2();
            // A new tree is built on each call; it does not follow later changes to the rows.
            root.addChild(child);
            child.setNode(new TransferableNode(node));
        }
        return root;
    }

    /** Lets the table follow the changes of the tree, once. */
    public void attach(NodeListener4 listener) {
        if (listener == null) {
            return;
        }
        // Matched by identity, so a table attached twice still gets each event once.
        for (NodeListener4 known : getListeners()) {
            if (known == listener) {
                return;
            }
        }
        listeners.add(NodeListener4.class, listener);
    }

    public void detach(NodeListener4 listener) {
        listeners.remove(NodeListener4.class, listener);
    }

    private NodeListener4[] getListeners() {
        return listeners.getListeners(NodeListener4.class);
    }
}
