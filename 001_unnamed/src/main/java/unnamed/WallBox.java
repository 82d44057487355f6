package unnamed;

import geometry.Point3dExt;

/**
 * The box of a wall found by a profile run. Wall boxes are equal when their corners are, so that runs sharing a map
 * of wall boxes keep one box for each wall.
 */
public class WallBox extends BoundingBox2 {

    public WallBox(BoundingBox2 box) {
        super(box);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WallBox other)) {
            return false;
        }
        // Equality compares the corners only; any other state of the box is ignored.
        return getMin().equals(other.getMin()) && getMax().equals(other.getMax());
    }

    @Override
    public int hashCode() {
        Point3dExt min = getMin();
        Point3dExt max = getMax();
        // Hashes the same six coordinates that equals compares, so equal boxes hash alike in a
        // shared map.
        return java.util.Objects.hash(min.x, min.y, min.z, max.x, max.y, max.z);
    }
}
