package unnamed;

public class FileIndex {

    /** The spatial index of the document's items; null until it is built. */
    private OctreeIndex octree;

    public OctreeIndex getOctree() {
        return octree;
    }

    public void setOctree(OctreeIndex octree) {
        this.octree = octree;
    }

    /** Visits the nodes of the document whose index this is, its root first, depth first; none without one. */
    public void forEach(java.util.function.Consumer<FileNode> action) {
        Geometry2 document = getDocument();
        FileNode root = document != null ? document.getRoot() : null;
        if (root != null) {
            root.forEachNode(action);
        }
    }

    /** The open document whose file index this is; null if no document of the open work holds it. */
    public Geometry2 getDocument() {
        App app = App.getInstance();
        if (app == null) {
            return null;
        }
        for (Projector3 projector : app.getProjectors()) {
            if (projector instanceof Geometry2 && projector.getFileIndex() == this) {
                return (Geometry2) projector;
            }
        }
        return null;
    }

    /** The node of the indexed document whose id is given; null when none has it. */
    public FileNode getElement(long id) {
        FileNode[] found = new FileNode[1];
        forEach(node -> {
            if (found[0] == null && node.getId() == id) {
                found[0] = node;
            }
        });
        return found[0];
    }

    /** The node at the given place in the document's depth-first order (its root is 0); null past the end. */
    public FileNode findElement(int index) {
        if (index < 0) {
            return null;
        }
        FileNode[] found = new FileNode[1];
        int[] count = { 0 };
        forEach(node -> {
            if (count[0]++ == index) {
                found[0] = node;
            }
        });
        return found[0];
    }
}
