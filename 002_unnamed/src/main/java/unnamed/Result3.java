package unnamed;

import geometry.Transform;

import java.util.ArrayList;
import java.util.List;

/**
 * A beam produced by a run: it carries the mesh that was built for it and the transform of its source.
 */
public class Result3 extends Beam {

    private Mesh mesh;

    private Transform baseTransform;

    private boolean filtered;

    public Result3() {
        super();
    }

    public Result3(AppContext2 context, Material3 material) {
        super(context, material);
    }

    public Mesh getMesh() {
        return mesh;
    }

    public void setMesh(Mesh mesh) {
        this.mesh = mesh;
        // Only a new mesh marks the result changed; the transform and filter setters leave that
        // flag alone.
        setChanged(true);
    }

    /** The mesh the result is made of; its bounds are the result's bounds. */
    public Mesh getGeometry() {
        return mesh;
    }

    public Transform getBaseTransform() {
        return baseTransform;
    }

    public void setBaseTransform(Transform baseTransform) {
        this.baseTransform = baseTransform;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    /** Lines describing the result for the info panel: its name, then the size of its mesh. */
    public List<String> getInfoLines() {
        List<String> lines = new ArrayList<>();
        lines.add(getDisplayName(true));
        // An absent or invalid mesh leaves only the name line. The bounds line is also left out
        // when the mesh reports no bounds.
        if (mesh != null && mesh.isValid()) {
            lines.add(String.valueOf(mesh.getPrimitiveCount()));
            BoundingBox2 bounds = mesh.getBounds();
            if (bounds != null) {
                lines.add(String.valueOf(bounds));
            }
        }
        return lines;
    }
}
