package unnamed;

/**
 * What a node of the structure tree shows: a document, one of its groups or an item (a gizmo, a segment).
 */
public interface NodeContent extends TreeItem {

    /** The text the tree shows for the content. */
    default String getNodeLabel() {
        // this is never null here, so this is its toString; implementations override either method
        // to change the label.
        return String.valueOf(this);
    }
}
