package unnamed;

/**
 * A node of the project tree that stands for one shape of the scene: it knows the shape, the tree entry the shape
 * is listed under, and can be closed.
 */
public interface DataEvent2 extends ExpandableNode {

    /** The shape this node stands for. */
    Shape2 getShape();

    /** The entry of the tree the node is listed under. */
    ChangeNotice getEntry();

    /** Closes what the node shows. */
    void close();
}
