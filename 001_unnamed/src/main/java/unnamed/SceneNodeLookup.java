package unnamed;

import annotations.Nullable2;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.TransformGroup;

/**
 * Utility class for finding and navigating Java 3D scene graph nodes based on identifiers.
 *
 * <p>This class provides static methods for traversing the Java 3D scene graph to find
 * {@link BranchGroup} children by their string identifiers and to search upward for user
 * data or {@link PathNode} objects.</p>
 */
public class SceneNodeLookup {

    /**
     * Finds a BranchGroup child of the specified TransformGroup by its identifier string.
     *
     * <p>This method iterates through all children of the TransformGroup and checks whether
     * each child's user data is a String equal to the identifier. If a match is found,
     * the child cast to BranchGroup is returned.</p>
     *
     * @param identifier the String identifier to search for in the child nodes
     * @param transformGroup the TransformGroup whose children should be searched
     * @return the BranchGroup child matching the identifier, or null if not found
     */
    public static BranchGroup findBranchGroup(String identifier, TransformGroup transformGroup) {
        if (transformGroup == null) {
            return null;
        }

        for (int i = 0; i < transformGroup.numChildren(); i++) {
            Node child = transformGroup.getChild(i);
            Object userData = child.getUserData();

            if (userData != null && userData instanceof String stringValue) {
                if (stringValue.equals(identifier)) {
                    return (BranchGroup) child;
                }
            }
        }
        return null;
    }

    /**
     * Searches upward through the scene graph hierarchy to find user data attached to nodes.
     *
     * <p>This method starts at the given node and walks up the parent chain until finding
     * a node with non-null user data.</p>
     *
     * @param node the starting node for the upward search
     * @return the first user data object found, or null if no parent has user data
     */
    public static Object findUserData(Node node) {
        if (node == null) {
            return null;
        }

        for (Node currentNode = node; true; ) {
            if (currentNode.getUserData() != null) {
                return currentNode.getUserData();
            }
            currentNode = currentNode.getParent();
            if (currentNode == null) {
                return null;
            }
        }
    }

    /**
     * Searches upward through the scene graph to find the first PathNode user object.
     *
     * <p>This method starts at the given node and walks up the parent chain until finding
     * a node whose user data is a {@link PathNode}.</p>
     *
     * <p>Nodes whose user data is not a PathNode are skipped and the search continues up
     * the hierarchy. If the search reaches the root without finding a PathNode, null
     * is returned.</p>
     *
     * @param node the starting node for the upward search
     * @return the first PathNode object found in the parent chain, or null if none found
     */
    @Nullable2
    public static PathNode findUserObject(@Nullable2 Node node) {
        PathNode pickedNode;
        for (Node currentNode = node; true; currentNode = currentNode.getParent()) {
            if (currentNode == null) return null;
            Object userData = currentNode.getUserData();
            if (userData != null && userData instanceof PathNode pathNode) {
                pickedNode = pathNode;
                break;
            }
        }
        return pickedNode;
    }
}
