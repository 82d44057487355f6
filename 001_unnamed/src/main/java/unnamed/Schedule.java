/*
 * Owns the EventGroups shown for an AppContext3, with one ItemNode4 per group. setGroups rebuilds
 * both lists together, so node i wraps group i, and buildTree turns the nodes into a TreeNode2
 * hierarchy under a root. Selection listeners live in a copy-on-write list, so they can be added
 * or removed while onSelectionChanged runs them. findGroupsContaining scans the groups for a given
 * item.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Schedule {

    private PropertyBag settings = new PropertyBag();

    public PropertyBag getSettings() {
        return settings;
    }

    /**
     * Null until setGroups first runs; before then, buildTree returns only the root.
     */
    protected ArrayList<ItemNode4> nodes = null;
    public ArrayList<ItemNode4> getNodes() {
        return nodes;
    }

    protected AppContext3 owner;
    public AppContext3 getOwner() {
        return owner;
    }

    protected ArrayList<EventGroup> groups = new ArrayList<EventGroup>();

    private static final String logTag;

    // decodes the obfuscated log message
    static {
        // Builds the debug message written by buildTree, using the same per-index XOR scheme with
        // 71 as the fixed value.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 27;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 58;
                    break;
                case 3:
                    mask = 47;
                    break;
                case 4:
                    mask = 72;
                    break;
                case 5:
                    mask = 95;
                    break;
                default:
                    mask = 72;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (71 ^ mask));
            index++;
        } while (index < chars.length);
        logTag = new String(chars).intern();
    }

    public ArrayList<EventGroup> getGroups() {
        return groups;
    }

    public Schedule(AppContext3 owner) {
        this.owner = owner;
    }

    public TreeNode2 buildTree() {
        Logs.log.debug(logTag);
        TreeNode2 root = new TreeNode2();
        // The root wraps a null node, so it stands for no group. Each child is attached to the
        // root before its node is set.
        root.setNode(new TransferableNode(null));

        if (nodes != null) {
            for (ItemNode4 node : nodes) {
                TreeNode2 item = new TreeNode2();
                root.addChild(item);
                item.setNode(new TransferableNode(node));
            }
        }

        return root;
    }

    public void setGroups(List<EventGroup> summary) {
        if (nodes != null) {
            // A list handed out earlier by getNodes is emptied here and then replaced by a new
            // list, so old references see no nodes.
            nodes.clear();
        }

        groups.clear();
        nodes = new ArrayList<ItemNode4>();
        // A null summary leaves both lists empty.
        if (summary != null) {
            for (EventGroup group : summary) {
                ItemNode4 node = new ItemNode4(this, group);
                nodes.add(node);
                groups.add(group);
            }
        }
    }

    /**
     * With copy-on-write, a listener that adds or removes listeners while it runs does not disturb
     * the current loop, because each loop sees the list as it was when the loop began.
     */
    private final List<Runnable> selectionListeners = new java.util.concurrent.CopyOnWriteArrayList<Runnable>();

    /** Registers a listener that runs each time the selection in a tree showing this schedule changes. */
    public void addSelectionListener(Runnable listener) {
        selectionListeners.add(listener);
    }

    public void removeSelectionListener(Runnable listener) {
        selectionListeners.remove(listener);
    }

    /** Called by a tree showing this schedule when its selection changed: runs the selection listeners. */
    public void onSelectionChanged() {
        for (Runnable listener : selectionListeners) {
            listener.run();
        }
    }

    public List<EventGroup> findGroupsContaining(Item item) {
        // A null item returns null rather than an empty list; otherwise matching groups come back
        // in list order.
        if (item == null) {
            return null;
        }

        List<EventGroup> results = new ArrayList<EventGroup>();
        for (int i = 0; i < groups.size(); i++) {
            EventGroup g = groups.get(i);
            List<Item> items = g.getItems();

            if (items.contains(item)) {
                results.add(g);
            }
        }

        return results;
    }
}
