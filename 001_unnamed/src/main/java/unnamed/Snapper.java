package unnamed;

import geometry.Point3dExt;

/** Snaps a solid to the item selected around it: the item's box, as the box a cut of the solid fills. */
public final class Snapper {

    private Snapper() {}

    /**
     * The world box of the selected item, each side at least minSize, in the solid's document; null when nothing
     * (or the solid itself) is selected, the item has no box, or the box doesn't hold the point.
     */
    public static Handles snap(double minSize, Entity2 solid, Point3dExt point, Item2 selected) {
        // The solid itself is never snapped to, and a null point gives no result.
        if (!(selected instanceof Entity2 entity) || entity == solid || point == null) {
            return null;
        }
        BoundingBox2 box = entity.getBounds().transformBy(entity.getTransformMatrix());
        if (!BoundingBox2.isValid(box)) {
            return null;
        }
        Point3dExt min = box.getMin();
        Point3dExt max = box.getMax();
        // grow is the largest shortfall below minSize on any axis. For example, minSize 1 and a
        // box of 0.4 × 2 × 3 give grow 0.6, applied as inflate(0.3) to the whole box.
        double grow = 0;
        grow = Math.max(grow, minSize - (max.x - min.x));
        grow = Math.max(grow, minSize - (max.y - min.y));
        grow = Math.max(grow, minSize - (max.z - min.z));
        if (grow > 0) {
            box = box.inflate(grow / 2);
        }
        // Containment is tested after growing, so a point just beside a thin item can still snap
        // to it.
        if (!box.contains(point.x, point.y, point.z)) {
            return null;
        }
        return Handles.forBox(box, solid.getGeometry());
    }
}
