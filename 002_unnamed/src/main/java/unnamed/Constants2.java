package unnamed;

/**
 * Shared numeric limits of the geometry code, and the tunable settings of the fitting search that the settings
 * panel edits.
 */
public final class Constants2 {

    /** Lengths and dot products below this count as zero. */
    public static final double EPSILON = 1e-6;

    /** Smallest radius or length a shape keeps, in metres. */
    public static final double MIN_LENGTH = 1e-3;

    /** Smallest angle a bend keeps, in radians. */
    public static final double MIN_ANGLE = 1e-4;

    /** Distances below this count as coincident points. */
    public static final double minDistance = 1e-9;

    /** Denominators are kept at least this far from zero. */
    public static final double minDenominator = 1e-9;

    /** Largest residual, in metres, of the samples a fitted cluster keeps by default. */
    public static final double DEFAULT_FIT_MODE = 0.01;

    /** Fewest samples a line is fitted through. */
    public static final int lineFitSetting = 3;

    /** Candidates per search step (3 to 10). */
    public static int sampleCount = 5;

    /** Relative size of a search step (0.05 to 1). */
    public static float stepSize = 0.25f;

    /** Width of the drawn search lines (0.1 to 1). */
    public static float lineScale = 0.5f;

    /** Search steps at most (1 to 50). */
    public static int maxIterations = 10;

    /** Time the search may take, in seconds. */
    public static float timeoutSeconds = 0.005f;

    /** Guard values of the guarded code paths; all zero while none is raised. */
    private static int[] guard = new int[3];

    private Constants2() {
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes what every
     * other caller sees.
     */
    public static synchronized int[] getGuard() {
        return guard;
    }

    /**
     * Stores the given array as it is; later changes made by the caller through that array show up
     * here.
     */
    public static synchronized void setGuard(int[] values) {
        guard = values;
    }
}
