package unnamed;

public class Settings4 {

    public int limit;
    public double scale;
    public int capacity;
    public int offset = 0;
    public int count = 0;
    public geometry.Face options = new geometry.Face();

    public Settings4() {
        this.limit = 10;
        this.scale = 1;
        this.capacity = 10;
    }

    // Tuning of shape generation (values in metres and radians unless noted); the lower-case ones
    // may be changed at run time.
    public static final double EPSILON = 1e-9;
    public static final double TOLERANCE = 0.001;
    /** Beam diameter as a fraction of the plate width. */
    public static final double BEAM_WIDTH_FACTOR = 0.1;
    /** Items listed before a lazy tree loads the rest. */
    public static final int FIRST_ITEMS_COUNT = 100;

    public static double tolerance = 0.001;
    public static int sampleCount = 10;
    public static double step = 0.1;
    public static double scaleFactor = 1.0;
    /** Cosine below which two directions count as opposed. */
    public static double angleTolerance = 0.9;
    public static double axisOffset = 0.0;
    public static int batchSize = 64;
    public static double boxSizeLimit = 1.0;
    /** Fewest samples supporting a cluster. */
    public static int clusterSetting = 5;
    public static double clusterThickness = 0.05;
    /** Fewest samples supporting a coarse cluster. */
    public static int coarseSpacing = 5;
    /** Largest residual of a fine cluster fit. */
    public static double fineSpacing = 0.01;
    public static double cutMargin = 0.01;
    public static double cutMarginFactor = 0.5;
    public static boolean debugVisuals = false;
    public static double defaultRadius = 0.1;
    public static double linkDistance = 0.5;
    public static double linkWeight = 1.0;
    public static double maxFitError = 0.01;
    public static double maxRadius = 100.0;
    public static int maxSteps = 100;
    public static int stallSteps = 10;
    public static double minExtent = 0.001;
    public static float minLength = 0.001f;
    public static double minimumLength = 0.001;
    public static int minNewVoxels = 1;
    public static int minPathNodes = 3;
    public static double minSeparation = 0.01;
    public static int minTileCount = 3;
    public static double nodeTolerance = 0.01;
    /** Cosine above which two directions count as parallel. */
    public static double parallelTolerance = 0.999;
    public static double planarTolerance = 0.001;
    /** Largest residual of a primary cluster fit. */
    public static double primaryMode = 0.01;
    /** Fewest samples supporting a secondary cluster. */
    public static int secondaryMode = 5;
    public static double samplingStep = 0.05;
    public static double widthFactor = 0.1;
    public static boolean sourceFlag = false;
    public static boolean targetFlag = false;
}
