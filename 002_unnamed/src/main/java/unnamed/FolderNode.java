package unnamed;

/**
 * The node at the root of an index file: its range spans the data of the image nodes the file lists, so it is empty
 * when the file lists none.
 */
public class FolderNode extends AbstractFileNode {

    public FolderNode(long start, long end) {
        super(start, end);
    }

    public FolderNode(FolderNode other) {
        super(other);
    }

    @Override
    public FolderNode copy() {
        // Always returns a new node, never this one, built by the copy constructor.
        return new FolderNode(this);
    }

    @Override
    public LocatorType getKind() {
        // Callers that tell nodes apart see LOCATOR for a folder node.
        return LocatorType.LOCATOR;
    }
}
