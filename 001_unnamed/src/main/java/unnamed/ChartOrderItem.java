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

    /** The bonds the item is bound to, in the order they were bound. */
    protected final ArrayList<Bond> bonds = new ArrayList<>();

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

    /** Takes the bond out of the bonds the item is bound to; whether it was one of them. */
    public boolean unbind(Bond bond) {
        return bonds.remove(bond);
    }

    /**
     * The activity of the item that stands for the entity; with none yet, a new one for it is added, with the item
     * among its memberships. The item keeps no change state of its own: {@code markChanged} is for the items that do
     * (an {@link EventEdit} tells its project).
     */
    public ActivityElement findOrCreateChild(Entity2 entity, boolean markChanged) {
        for (ActivityElement child : children) {
            if (child.getStore() == entity) {
                return child;
            }
        }
        ActivityElement child = new ActivityElement(null, entity);
        children.add(child);
        child.addMember(this, true);
        return child;
    }

    /**
     * Takes out the activity of the item that stands for the entity and drops the item from its memberships; the
     * activity taken out, null if there was none. {@code markChanged} as for {@link #findOrCreateChild}.
     */
    public ActivityElement removeChildFor(Entity2 entity, boolean markChanged) {
        for (ActivityElement child : children) {
            if (child.getStore() == entity) {
                children.remove(child);
                child.removeMember(this, true);
                return child;
            }
        }
        return null;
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
