package unnamed;

/**
 * How a picker decides whether a node is in view.
 */
public enum BoundingMode {
    /**
     * Reordering these constants changes their ordinal() values and compareTo results.
     */
    DEFAULT,
    LEGACY,
    HYBRID,
    BOUNDING_BOX_INTERSECTS_FRUSTUM,
    PROJECT_BB_BERNARD,
    EINSTEIN,
    BOUNDING_SPHERE_CENTRIC,
    PROJECT_BB,
    INTERSECTS_FRUSTUM_ADAPTIVE,
    BOUNDING_SPHERE_INTERSECTS_FRUSTUM,
    CLOSE_TO_PIXEL,
    /** Weighs nodes by their distance from the eye only, whatever the view direction. */
    EYE_BASED;
}
