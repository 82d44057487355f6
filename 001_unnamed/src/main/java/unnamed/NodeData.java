package unnamed;

import org.jogamp.java3d.Node;

/**
 * The object a tree node or a scene graph node stands for.
 */
public class NodeData {

    /**
     * May be null; it is null for a root.
     */
    private final Object object;

    public NodeData(Object object) {
        this.object = object;
    }

    /** @return the object the node stands for, null for a root */
    public Object getObject() {
        return object;
    }

    /**
     * @param node a scene graph node
     * @return the path node set as user data of the node or of its nearest ancestor having one, or null
     */
    public static PathNode findUserObject(Node node) {
        // Walks up to the root, and the first path node found wins, so a nearer path node hides
        // one further up.
        for (Node n = node; n != null; n = n.getParent()) {
            if (n.getUserData() instanceof PathNode)
                return (PathNode) n.getUserData();
        }
        return null;
    }

    /**
     * @param node a scene graph node
     * @return the user data of the node or of its nearest ancestor having some, other than a path node, or null
     */
    public static Object findUserData(Node node) {
        for (Node n = node; n != null; n = n.getParent()) {
            Object data = n.getUserData();
            // A path node ends the search with null, so user data above the nearest path node is
            // never returned.
            if (data instanceof PathNode)
                return null;
            if (data != null)
                return data;
        }
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }
}
