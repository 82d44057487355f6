/*
 * Supplies default node behavior for the draggable tree: not a folder, no drop acceptance or
 * targeting, never disabled; implementations override these.
 */
package unnamed;

public interface ExpandableNode {
    default TreeNode3 createMenu(boolean directParent) {

        TreeNode3 node = new TreeNode3();
        // Wraps this node as the menu node's transferable element.
        node.setElement(new NodeTransferable(this));
        if (directParent) {
            node.getNodeCount();
        }
        return node;
    }

    default boolean isFolder() {
        return false;
    }

    default boolean canDropOn(ExpandableNode anotherNode) {
        return false;
    }

    default boolean canAccept(ExpandableNode anotherNode) {
        return false;
    }

    default boolean isDisabled() {
        return false;
    }
}
