package unnamed;

/**
 * Where a pick result came from: a scene item or an octree context.
 */
public enum PickSource {
    ITEM,
    OCTREE_CONTEXT
}
