package unnamed;

import java.util.function.Predicate;

/**
 * Goes through the layers of a container for one layer: each other layer that names it as its parent (and passes
 * the filter, when there is one) becomes its child.
 */
public class LayerVisitor {

    private final Layer3 parent;
    private final Predicate<Layer3> filter;

    public LayerVisitor(Layer3 parent, Predicate<Layer3> filter) {
        this.parent = parent;
        this.filter = filter;
    }

    /** Takes the layer as a child of the visitor's layer when it names that layer as its parent. */
    public void visit(Layer3 layer) {
        // The parent never takes itself, and a layer naming no parent is left alone.
        if (layer == null || layer == parent || layer.getParentName() == null) {
            return;
        }
        if (filter != null && !filter.test(layer)) {
            return;
        }
        // matchesName decides the match; the layer stays in its container as well.
        if (parent.matchesName(layer.getParentName())) {
            parent.addChild(layer);
        }
    }
}
