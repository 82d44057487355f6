package unnamed;

/**
 * Limits and defaults of point sampling, plane fitting and slicing. The lower-case values are
 * defaults that the options panel may change at run time.
 */
public final class Settings7 {

    // fixed limits
    public static final double EPSILON = 1e-9;
    /** Cosine above which two directions count as the same. */
    public static final double DIRECTION_TOLERANCE = 0.999;
    public static final double MIN_SEGMENT_LENGTH = 1e-3;
    public static final int MIN_CELL_POINTS = 5;
    public static final double MIN_CELL_FRACTION = 0.01;
    /** Most points collected in one range. */
    public static final int DEFAULT_LIMIT = 100_000;

    // adjustable values
    public static int an = 1;
    public static double baseConfig = 2.0;
    public static int count = 5;
    public static double epsilon = 1e-6;
    public static double exclusionMargin = 0.1;
    public static double fraction = 0.5;
    /** Smallest bend angle in radians. */
    public static double minAngle = Math.toRadians(1.0);
    public static int minBlobs = 3;
    public static double minFraction = 0.1;
    public static int minPoints = 10;
    public static double minRadius = 0.01;
    /** Seconds per step. */
    public static double rate = 0.002;
    public static double ratio = 0.5;
    public static int steps = 10;
    /** Negative z below which a fitted normal is flipped. */
    public static double tolerance = 1e-6;

    private Settings7() {
    }
}
