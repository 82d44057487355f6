package unnamed;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

/**
 * A change of the model's structure: what kind of change, the layer, group and tree node it touched, the items and
 * layers it concerns, and the items it added and removed.
 */
public class StructureEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final ChangeType type;
    private final Object layer;
    private final AppState group;
    private final TreeNode4 node;
    private final List<?> items;
    private final List<?> layers;
    private final List<?> addedItems;
    private final List<?> removedItems;
    private final boolean repaintOnly;

    /** A change of one layer, group or node, with nothing added or removed. */
    public StructureEvent(Object source, ChangeType type, Object layer, AppState group, TreeNode4 node,
                          boolean repaintOnly) {
        // Events for a single target carry no lists; the getters return them as empty.
        this(source, type, layer, group, node, null, null, null, null, repaintOnly);
    }

    public StructureEvent(Object source, ChangeType type, Object layer, AppState group, TreeNode4 node,
                          List<?> items, List<?> layers, List<?> addedItems, List<?> removedItems,
                          boolean repaintOnly) {
        super(source);
        this.type = type;
        this.layer = layer;
        this.group = group;
        this.node = node;
        // Null lists become empty lists, so the getters never return null. The empty ones are
        // immutable, and the others are the lists handed in, not copies.
        this.items = items == null ? Collections.emptyList() : items;
        this.layers = layers == null ? Collections.emptyList() : layers;
        this.addedItems = addedItems == null ? Collections.emptyList() : addedItems;
        this.removedItems = removedItems == null ? Collections.emptyList() : removedItems;
        this.repaintOnly = repaintOnly;
    }

    public ChangeType getType() {
        return type;
    }

    /** The kind of change: its type. */
    public ChangeType getKind() {
        return type;
    }

    public Object getLayer() {
        return layer;
    }

    public AppState getGroup() {
        return group;
    }

    public TreeNode4 getNode() {
        return node;
    }

    public List getItems() {
        return items;
    }

    public List getLayers() {
        return layers;
    }

    public List getAddedItems() {
        return addedItems;
    }

    public List getRemovedItems() {
        return removedItems;
    }

    /** Whether only the look changed, not the structure. */
    public boolean isRepaintOnly() {
        return repaintOnly;
    }
}
