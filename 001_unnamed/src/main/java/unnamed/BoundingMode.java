package unnamed;

/**
 * How a picker decides whether a node is in view.
 */
public enum BoundingMode {
    DEFAULT,
    LEGACY,
    HYBRID,
    BOUNDING_BOX_INTERSECTS_FRUSTUM,
    PROJECT_BB_BERNARD;
}
