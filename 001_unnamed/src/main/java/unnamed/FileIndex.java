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
}
