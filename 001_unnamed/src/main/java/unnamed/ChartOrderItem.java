package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of the schedule chart: identified by its identifier, with a name, a selection state, and the activities
 * it groups.
 */
public class ChartOrderItem implements TreeItem, Identifiable {

    private final String identifier;

    private String name;

    private boolean selected;

    private final List<ActivityElement> children = new ArrayList<>();

    public ChartOrderItem(String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** The key of the item among the chart's items: its identifier. */
    @Override
    public String getKey() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    private boolean included = true;

    /** Whether the item takes part in the chart's lists; every item does until it is left out. */
    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The activities of the item, in order. */
    public List<ActivityElement> getChildren() {
        return children;
    }

    /** Adds the activity unless the item has it already; returns whether it was added. */
    public boolean addChild(ActivityElement child) {
        if (child == null || children.contains(child)) {
            return false;
        }
        return children.add(child);
    }

    public boolean removeChild(ActivityElement child) {
        return children.remove(child);
    }

    /** Whether one of the item's activities stands for the given entity. */
    public boolean hasChildFor(Entity2 entity) {
        for (ActivityElement child : children) {
            if (child.getStore() != null && child.getStore().equals(entity)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return name != null ? name : identifier;
    }
}
