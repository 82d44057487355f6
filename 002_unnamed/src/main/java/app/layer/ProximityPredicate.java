package app.layer;

import java.util.function.Predicate;

import geometry.Point3fExt;
import unnamed.BoundingBox2;
import unnamed.Item;
import unnamed.Item5;

/**
 * The items near a centre object: those whose distance to the centre's box (to its position when it has no box)
 * is at most the mask range.
 */
public class ProximityPredicate implements Predicate<Item> {

    protected final Item5 center;
    private final double maskRange;

    public ProximityPredicate(Item5 center, double maskRange) {
        this.center = center;
        this.maskRange = maskRange;
    }

    /** The distance from the point to the centre object: to its box, or to its position without one. */
    protected double distanceTo(double x, double y, double z) {
        BoundingBox2 box = center.getBounds();
        // With a valid box the box's own distance is used; the position is used only without one.
        if (BoundingBox2.isValid(box)) {
            return box.distanceTo(x, y, z);
        }
        Point3fExt origin = center.getOrigin();
        // Straight-line distance: origin (0,0,0) and point (3,4,0) are 5 apart.
        double dx = x - origin.x;
        double dy = y - origin.y;
        double dz = z - origin.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public boolean test(Item item) {
        // A distance equal to the mask range is kept; null items never are.
        return item != null && distanceTo(item.getX(), item.getY(), item.getZ()) <= maskRange;
    }
}
