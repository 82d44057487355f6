package unnamed;

/**
 * Sizes used when building profiles, derived from the tuned distance between neighbouring
 * sections: each is that distance times a fixed factor.
 */
public final class SizingMath {

    private SizingMath() {
    }

    /** Distance between two sampled slices. */
    public static double stepSize(double distance) {
        // For example, a distance of 0.4 gives a step of 0.1. The other factors scale the same
        // way, and a zero distance makes every size zero.
        return 0.25 * distance;
    }

    /** Thickness of the slab of points one section is built from. */
    public static double slabThickness(double distance) {
        return 0.5 * distance;
    }

    /** Half length of the range searched around a section. */
    public static double sectionRange(double distance) {
        return 2.0 * distance;
    }

    /** Smallest extent a section may have. */
    public static double minExtent(double distance) {
        return 0.1 * distance;
    }

    /** Largest extent a section may have. */
    public static double maxExtent(double distance) {
        return 10.0 * distance;
    }

    /** Furthest distance a profile is extended. */
    public static double maxReach(double distance) {
        return 50.0 * distance;
    }

    /** Margin left at the start of a profile. */
    public static double startMargin(double distance) {
        return 0.5 * distance;
    }

    /** Largest gap bridged between two sections. */
    public static double gapSize(double distance) {
        return 3.0 * distance;
    }

    /** Radius in which neighbouring points are searched. */
    public static double searchRadius(double distance) {
        return 1.5 * distance;
    }

    /** Smallest area of a cell of a section divided into the given number of parts. */
    public static double areaThreshold(double distance, double divisions) {
        // Fewer than one division counts as one. For example, distance 2 with 4 divisions gives a
        // cell of 0.5 and an area of 0.25.
        double cell = distance / Math.max(1.0, divisions);
        return cell * cell;
    }

    /** Fewest points per unit area of a cell of a section divided into the given number of parts. */
    public static double densityThreshold(double distance, double divisions) {
        // This is the reciprocal of the cell area: 4 for the example above. A zero distance gives
        // infinity.
        return 1.0 / areaThreshold(distance, divisions);
    }

    /** Scales at which an outline is probed, from fine to coarse. */
    public static double[] probeScales(double distance) {
        // The order is fine to coarse: with a distance of 2, the scales are 1, 2 and 4.
        return new double[] { 0.5 * distance, distance, 2.0 * distance };
    }

    /** Slab thicknesses tried when no section distance is known, in metres. */
    public static double[] defaultSteps() {
        // A new array is returned on each call, so callers may change it.
        return new double[] { 0.01, 0.02, 0.05, 0.1 };
    }
}
