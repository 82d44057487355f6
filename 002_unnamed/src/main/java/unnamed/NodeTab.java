package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the chart that lists contour items: its key (which names its menu settings), the items
 * it shows, and the one selected among them.
 */
public class NodeTab {

    private final String tabKey;
    private final List<ContourData> items = new ArrayList<>();
    private ContourData selected;

    public NodeTab(String tabKey) {
        this.tabKey = tabKey;
    }

    public String getTabKey() {
        return tabKey;
    }

    /** The items the tab shows, in their order; callers add and remove them. */
    public List<ContourData> getItems() {
        // The live list, not a copy, so changes show in the tab and in getTreeData.
        return items;
    }

    /** Selects the item in the tab; an item the tab doesn't show is added first. */
    public void select(ContourData item) {
        // Selecting null clears the selection and adds nothing.
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
        selected = item;
    }

    private final Actions actions = new Actions();

    /** The items the tab's menu queued for processing (see {@link Actions}). */
    public Actions getActions() {
        return actions;
    }

    /**
     * The items queued from the tab's menu for processing, in the order they were queued; an item is queued once.
     */
    public static class Actions {

        /**
         * A list, not a set, to keep queue order. The contains check makes each add linear in the
         * queue length.
         */
        private final List<ContourData> pending = new ArrayList<>();

        /** Queues the items not queued yet. */
        public synchronized void addItems(List<ContourData> items) {
            for (ContourData item : items) {
                addNode(item);
            }
        }

        /** Queues the item unless it is queued already. */
        public synchronized void addNode(ContourData item) {
            if (item != null && !pending.contains(item)) {
                pending.add(item);
            }
        }

        /** The queued items, in order. */
        public synchronized List<ContourData> getPending() {
            // A copy, so callers can iterate while others keep queuing.
            return new ArrayList<>(pending);
        }
    }

    /** The selected item; null when none is. */
    public ContourData getSelected() {
        return selected;
    }

    /** The tab's items as the tree tables show them: under a root, one node per item, in order. */
    public TreeNode3 getTreeData() {
        TreeNode3 root = new TreeNode3();
        // The root stands for no item.
        root.setElement(new NodeTransferable(null));
        for (ContourData item : items) {
            TreeNode3 child = new TreeNode3();
            child.setElement(new NodeTransferable(new ProjectMenuProvider(this, item)));
            root.addChild(child);
        }
        return root;
    }

    @Override
    public String toString() {
        return tabKey;
    }
}
