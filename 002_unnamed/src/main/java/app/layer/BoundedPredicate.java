package app.layer;

import java.util.function.Predicate;

import geometry.Point3dExt;
import unnamed.BoundingBox2;
import unnamed.Item;
import unnamed.Item5;

/**
 * The items inside the box of a centre object, the box grown by the positive margin towards the positive end of
 * each axis and by the negative margin towards its negative end. A centre without a box keeps nothing.
 */
public class BoundedPredicate implements Predicate<Item> {

    private final Item5 center;
    private final double positiveMargin;
    private final double negativeMargin;

    public BoundedPredicate(Item5 center, double positiveMargin, double negativeMargin) {
        this.center = center;
        this.positiveMargin = positiveMargin;
        this.negativeMargin = negativeMargin;
    }

    @Override
    public boolean test(Item item) {
        // Read on every test, so the bounds follow the centre as it changes.
        BoundingBox2 box = center.getBounds();
        // Any item fails while the centre has no valid box.
        if (item == null || !BoundingBox2.isValid(box)) {
            return false;
        }
        Point3dExt min = box.getMin();
        Point3dExt max = box.getMax();
        return within(item.getX(), min.x, max.x) && within(item.getY(), min.y, max.y)
                && within(item.getZ(), min.z, max.z);
    }

    private boolean within(double value, double min, double max) {
        // Both ends included. Box x 0 to 10, negative margin 2, positive margin 3: x from -2 to 13
        // is kept; negative margins shrink the box.
        return value >= min - negativeMargin && value <= max + positiveMargin;
    }
}
