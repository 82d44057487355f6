package unnamed;

import annotations.NonNull;

import java.util.Objects;

/**
 * An entry of a tracker's tree: the overlay the tracker's filter took, shown as one row of the tree.
 */
public class ContextMenuBuilder2 implements TreeItem {

    private final ModelTracker tracker;
    @NonNull
    private final BaseOverlay node;

    /**
     * The tracker may be null; a null node throws NullPointerException here.
     */
    public ContextMenuBuilder2(ModelTracker tracker, @NonNull BaseOverlay node) {
        this.tracker = tracker;
        this.node = Objects.requireNonNull(node);
    }

    /** The tracker whose tree holds the entry. */
    public ModelTracker getTracker() {
        return tracker;
    }

    /** The overlay the entry stands for. */
    @NonNull
    public BaseOverlay getNode() {
        return node;
    }

    @Override
    public String toString() {
        // The row shows the node's own text.
        return node.toString();
    }
}
