package traversal;

import java.util.function.Predicate;

import unnamed.BaseNode2;
import unnamed.BoundingBox2;
import unnamed.Handles;

/**
 * Walks the cells of a tree that meet a box: a cell is taken (and its children looked at) when its box meets the
 * box of the criteria. Used with {@link BaseNode2#visit(Predicate, java.util.Set)}, which keeps the leaves taken.
 */
public class CollectVisitor implements Predicate<BaseNode2> {

    private final BoundingBox2 box;

    /** Takes the cells that meet the world box of the criteria. */
    public CollectVisitor(Handles criteria) {
        // A null criteria leaves the box null, and then no cell is taken.
        this.box = criteria != null ? criteria.getBounds() : null;
    }

    @Override
    public boolean test(BaseNode2 node) {
        // Without a valid box to meet, every cell is refused.
        if (node == null || !BoundingBox2.isValid(box)) {
            return false;
        }
        BoundingBox2 bounds = node.getBounds(true);
        // A cell without a valid box is refused rather than tested.
        return BoundingBox2.isValid(bounds) && bounds.intersects(box);
    }
}
