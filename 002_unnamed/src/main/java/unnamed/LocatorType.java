package unnamed;

/**
 * Kinds of the nodes of a locator file.
 */
public enum LocatorType {
    UNDEFINED,
    LOCATOR,
    POINTER,
    RAW_IMAGE,
    ALLNODE_HEAVY_DATA
}
