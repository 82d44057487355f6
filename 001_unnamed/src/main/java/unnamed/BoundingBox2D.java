package unnamed;

/**
 * Axis-aligned box of a building or region, whose extents are named by role: A the height (y),
 * B the width (x) and C the depth (z).
 */
public class BoundingBox2D extends BoundingBox2 {

    /**
     * The box starts empty; its size comes only from later changes.
     */
    public BoundingBox2D() {
    }

    public BoundingBox2D(BoundingBox2 other) {
        super(other);
    }

    /** The height: the size along y. */
    public double getExtentA() {
        // A is y, not x: the letters name roles, not axis order.
        return getSizeY();
    }

    /** The width: the size along x. */
    public double getExtentB() {
        return getSizeX();
    }

    /** The depth: the size along z. */
    public double getExtentC() {
        return getSizeZ();
    }

    /** Moves the sides outwards by dx, dy and dz. */
    public BoundingBox2D expandBy(double dx, double dy, double dz) {
        inflate(dx, dy, dz);
        // The box changes in place and returns itself, so calls can be chained.
        return this;
    }
}
