package unnamed;

public enum FormatType {
    LOCATOR_LEGACY,
    LOCATOR_V1,
    OCTREE_LEGACY,
    OCTREE_V1,
    FORMAT_POINT_CLOUD_DEFAULT;
}
