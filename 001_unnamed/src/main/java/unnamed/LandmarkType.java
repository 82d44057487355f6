package unnamed;

/**
 * Origins of a landmark.
 */
public enum LandmarkType {
    /**
     * Code may rely on the ordinal; adding or reordering constants changes it.
     */
    DEFAULT,
    STRUCTURE,
    USER_DEFINED
}
