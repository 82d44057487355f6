package unnamed;

/**
 * Geometric tolerances and tuning values of shape fitting and profile building, in metres and
 * radians unless noted. The lower-case values are defaults that the settings may change at run time.
 */
public final class Tolerances {

    // fixed tolerances
    public static final double EPSILON = 1e-9;
    public static final double ANGLE_EPSILON = 1e-6;
    public static final double PIVOT_EPSILON = 1e-12;
    /**
     * PLANAR, MIN_LENGTH, MIN_EXTENT and EDGE_PRECISION are all 1 mm.
     */
    public static final double PLANAR = 1e-3;
    /**
     * Same value as the adjustable minLength below, but this one never changes.
     */
    public static final double MIN_LENGTH = 1e-3;
    public static final double MIN_EXTENT = 1e-3;
    public static final double MIN_SCALE = 1e-4;
    public static final double EDGE_PRECISION = 1e-3;
    public static final double CLEARANCE = 0.01;
    /**
     * With MAX_GAP, this bounds gaps from 0 to 0.5 m.
     */
    public static final double MIN_GAP = 0.0;
    public static final double MAX_GAP = 0.5;

    // adjustable values
    /** Cosine below which two normals count as opposed. */
    public static double angleTolerance = 0.9;
    public static boolean attachTangent = true;
    /** Points collected before a new batch is processed. */
    public static int batchSize = 10_000;
    public static double blobFit = 0.05;
    public static double cutRatio = 0.5;
    public static double defaultWeight = 1.0;
    public static double edgeTolerance = 0.01;
    public static double gridSpacing = 0.05;
    public static double gridTolerance = 0.01;
    public static double lineWidthFactor = 0.1;
    public static double maxFitError = 0.01;
    /**
     * maxIterations, maxStallIterations, minPassCount and minSliceCount are counts, not metres.
     */
    public static int maxIterations = 100;
    public static int maxStallIterations = 10;
    public static double maxRadius = 100.0;
    public static double minDepth = 0.01;
    public static double minLength = 0.001;
    public static int minPassCount = 3;
    public static int minSliceCount = 3;
    public static double offset = 0.01;
    /** Fewest points supporting an outline. */
    public static int outlineTolerance = 5;
    /** Fewest points a plane is fitted to. */
    public static int planeFit = 10;
    public static int planeFitTolerance = 3;
    public static double pointDistance = 0.01;
    /** Radius within which blob points are gathered. */
    public static double primary = 0.05;
    /** Fewest points on the perimeter of a blob. */
    public static int secondary = 8;
    public static double requiredDistance = 0.1;
    public static double touchDistance = 0.01;
    /** Points a walk over the voxel grid gathers per step, at least. */
    public static int walkStep = 64;

    private Tolerances() {
    }
}
