package unnamed;

/**
 * A picking ray and how far and how finely points are searched along it.
 */
public class SnapRay {

    /** Origin and direction of the ray. */
    public final RayAxis axis;
    /** Nearest distance searched along the ray. */
    public final double minDepth;
    /** Farthest distance searched along the ray. */
    public final double maxDepth;
    /** Angle covered by one screen pixel, in radians. */
    public final double pixelAngle;
    /** Projection of the view: 2 for perspective. */
    public final int projectionMode;
    /** Whether the whole scene is searched rather than the nodes on screen. */
    public final boolean sceneSearch;
    /** Size in pixels of the area picked around the ray. */
    public final int pixelSize;
    /** Whether only loaded nodes are searched. */
    public final boolean loadedOnly;

    /**
     * Values are stored as given, with nothing checked. The axis is held by reference.
     */
    public SnapRay(RayAxis axis, double minDepth, double maxDepth, double pixelAngle, int projectionMode,
            boolean sceneSearch, int pixelSize, boolean loadedOnly) {
        this.axis = axis;
        this.minDepth = minDepth;
        this.maxDepth = maxDepth;
        this.pixelAngle = pixelAngle;
        this.projectionMode = projectionMode;
        this.sceneSearch = sceneSearch;
        this.pixelSize = pixelSize;
        this.loadedOnly = loadedOnly;
    }
}
