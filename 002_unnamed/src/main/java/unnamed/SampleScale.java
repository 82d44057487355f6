package unnamed;

/**
 * Sizes used when generating shapes from points, derived from the radius of the shape: each is
 * that radius times a fixed factor.
 */
public final class SampleScale {

    private SampleScale() {
    }

    /** Distance between two sampled tiles. */
    public static double stepSize(double radius) {
        // For example, radius 0.2 gives 0.05.
        return 0.25 * radius;
    }

    /** Length of the window of tiles examined. */
    public static double windowLength(double radius) {
        return 8.0 * radius;
    }

    /** Width of one slice of points. */
    public static double sliceWidth(double radius) {
        return 0.5 * radius;
    }

    /** Slice widths tried when no radius is known, in metres. */
    public static double[] allSliceWidths() {
        // A new array is built on every call, so callers may change it.
        return new double[] { 0.01, 0.02, 0.05, 0.1 };
    }

    /** Typical size of a cluster of points. */
    public static double clusterSize(double radius) {
        return radius;
    }

    public static double clusterMinSize(double radius) {
        return 0.5 * radius;
    }

    public static double clusterMaxSize(double radius) {
        return 2.0 * radius;
    }

    /** Length by which a shape is grown at each step. */
    public static double growLength(double radius) {
        return 2.0 * radius;
    }

    /** Depth below the surface that points are probed to. */
    public static double probeDepth(double radius) {
        return 0.5 * radius;
    }

    /** Radius in which neighbouring points are searched. */
    public static double searchRadius(double radius) {
        return 1.5 * radius;
    }

    /** Radii of the rings an outline is traced on, from small to large. */
    public static double[] ringRadii(double radius) {
        // For radius 0.2 these are 0.1, 0.2 and 0.4.
        return new double[] { 0.5 * radius, radius, 2.0 * radius };
    }

    /** Least filled length of one tile of the given size. */
    public static double fillLimit(double radius, double tile) {
        // For example, radius 0.2 and tile 0.1 give 0.05.
        return 0.5 * Math.min(tile, radius);
    }

    /** Greatest distance a tile may hover above the points. */
    public static double hoverLimit(double radius, double tile) {
        // For example, radius 0.2 and tile 0.4 give 0.1.
        return 0.25 * Math.max(tile, radius);
    }
}
