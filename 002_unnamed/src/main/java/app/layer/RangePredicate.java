package app.layer;

import unnamed.Item;
import unnamed.Item5;

/**
 * The items in a shell around a centre object: those whose distance to the centre lies between the inner and the
 * outer range (both included).
 */
public class RangePredicate extends ProximityPredicate {

    private final double minRange;

    public RangePredicate(Item5 center, double minRange, double maxRange) {
        super(center, maxRange);
        this.minRange = minRange;
    }

    @Override
    public boolean test(Item item) {
        // The parent checks null and the outer range first; an inner range of 2 keeps distance 2
        // but not 1.9.
        return super.test(item) && distanceTo(item.getX(), item.getY(), item.getZ()) >= minRange;
    }
}
