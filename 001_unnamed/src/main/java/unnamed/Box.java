package unnamed;

/**
 * Axis-aligned box of a set of points, judged by its extents: how long it is overall and how thin
 * it is across.
 */
public class Box extends BoundingBox2 {

    public Box() {
    }

    /** The largest of the three sizes. */
    @Override
    public double getExtent() {
        // Callers using a BoundingBox2 reference also get the longest side here.
        return getMaxExtent();
    }

    /** The smallest of the three sizes. */
    public double getMinorExtent() {
        // A flat box, with one side zero, gives 0 here.
        return Math.min(getSizeX(), Math.min(getSizeY(), getSizeZ()));
    }
}
