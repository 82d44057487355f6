/*
 * Four NodeOwner constants; their declaration order fixes each one's ordinal value.
 */
package unnamed;

public enum FocusInfo implements NodeOwner {
    MESH_FACE,
    OCTREE_CONTEXT,
    ITEM,
    PIXEL_SELECT;
}
