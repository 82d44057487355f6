/*
 * Item in the tree whose defaults describe a plain leaf: not a folder, not a child, accepting no
 * drops, and not a drop target.
 */
package unnamed;

public interface TreeItem {
    default TreeNode2 createMenu(final boolean b) {
        final TreeNode2 treeNode = new TreeNode2();
        treeNode.setNode(new TransferableNode(this));
        // Size is computed only when requested.
        if (b) {
            treeNode.computeSize();
        }
        return treeNode;
    }
    
    default boolean isFolder() {
        return false;
    }
    
    default boolean isChildOf(final TreeItem treeItem) {
        return false;
    }
    
    default boolean accepts(final TreeItem treeItem) {
        return false;
    }
    
    default boolean isDropTarget() {
        return false;
    }
}
