package unnamed;

import geometry.Point3dExt;

/**
 * An entity of a document made of a generated mesh (such as the cubes of a voxel grid's cells).
 */
public class MeshEntity extends Entity2 {

    private final Mesh mesh;

    public MeshEntity(Geometry2 geometry, Mesh mesh) {
        // Without a context: the superclass is given null for it.
        this(null, geometry, mesh);
    }

    /** The entity of the mesh in the application context. */
    public MeshEntity(AppContext3 context, Geometry2 geometry, Mesh mesh) {
        super(context, geometry);
        this.mesh = mesh;
    }

    public Mesh getMesh() {
        return mesh;
    }

    /** The box around the mesh's vertices; an empty box without vertices. */
    @Override
    public BoundingBox2 getBounds() {
        BoundingBox2 bounds = new BoundingBox2();
        // Without a mesh or vertex list the box stays empty. Null vertices are skipped rather than
        // counted at the origin.
        if (mesh != null && mesh.vertices != null) {
            for (Point3dExt p : mesh.vertices) {
                if (p != null) {
                    bounds.include(p.x, p.y, p.z);
                }
            }
        }
        return bounds;
    }
}
