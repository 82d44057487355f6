package unnamed;

/**
 * Where a pick result came from: a scene item, an octree context or a pixel of a view's image.
 */
public enum PickSource {
    ITEM,
    OCTREE_CONTEXT,
    /**
     * This is the kind of pick made by the views described by PixelContext.
     */
    PIXEL_SELECT
}
