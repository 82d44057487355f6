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
        return items;
    }

    /** Selects the item in the tab; an item the tab doesn't show is added first. */
    public void select(ContourData item) {
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
        selected = item;
    }

    /** The selected item; null when none is. */
    public ContourData getSelected() {
        return selected;
    }

    @Override
    public String toString() {
        return tabKey;
    }
}
