package unnamed;

public enum FocusInfo {
    MESH_FACE,
    OCTREE_CONTEXT,
    ITEM,
    PIXEL_SELECT;
}
