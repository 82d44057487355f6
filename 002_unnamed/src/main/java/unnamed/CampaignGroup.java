package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the campaigns of a playlist, of one kind (point clouds, auto-loaded campaigns, levels), shown as a node
 * of the playlist's tree. Its columns give its name, the number of its campaigns and the campaigns themselves.
 */
public class CampaignGroup implements ExpandableNode, Named {

    protected final String name;

    protected final ItemKind kind;

    protected final List<Material3> items;

    public CampaignGroup(ItemKind kind, List<Material3> items) {
        this(null, kind, items);
    }

    public CampaignGroup(String name, ItemKind kind, List<Material3> items) {
        this.name = name;
        this.kind = kind;
        // The list is copied, so later changes to the caller's list don't alter the group; null
        // gives an empty group.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    /** The group's own name, or the name of its kind when it has none. */
    @Override
    public String getName() {
        // With no name, the kind must be non-null, or NullPointerException is thrown.
        return name != null ? name : kind.name();
    }

    public ItemKind getKind() {
        return kind;
    }

    public List<Material3> getItems() {
        // A copy is returned, so callers can't add or remove the group's campaigns.
        return new ArrayList<>(items);
    }

    /** The value of a column of the group; null for a column the group does not fill. */
    public Object getPropertyValue(PropertyKey column) {
        // A column that doesn't unwrap to a ColumnKey gets null, like an unknown one.
        ColumnKey key = column.unwrap(ColumnKey.class);
        if (key == null) {
            return null;
        }
        switch (key) {
            case DISPLAY_NAME:
                return getName();
            case NUM_CAMPAIGNS:
                return items.size();
            case CAMPAIGN_LIST:
                return new ArrayList<>(items);
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
