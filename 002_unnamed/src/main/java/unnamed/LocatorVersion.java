package unnamed;

/**
 * Formats of locator and octree files.
 */
public enum LocatorVersion {
    LOCATOR_LEGACY,
    LOCATOR_V1,
    OCTREE_LEGACY,
    OCTREE_V1
}
