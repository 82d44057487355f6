package unnamed;

import geometry.Point3dExt;

/**
 * Axis-aligned box of a tile or scene range.
 */
public class D6 extends BoundingBox2 {

    public D6() {
    }

    public D6(BoundingBox2 other) {
        super(other);
    }

    public void copyFrom(BoundingBox2 other) {
        set(other);
    }

    /** Distance from the point to the box; 0 inside. */
    public double distanceFrom(Point3dExt point) {
        return distanceTo(point);
    }
}
