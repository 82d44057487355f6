package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The state of one placement run of {@link SingleRenderer}: the job it serves (null for a run fed by hand), the seed
 * point and the material it is given in, the direction the result must face (null when free), the point stores the
 * run works on, the folder of the project it belongs to, the options of the run and the run's log.
 */
public class PlacementContext extends ExtraData {

    /** the job of the run; null for a run that is fed by hand */
    public final RenderJob job;
    /** whether a result the new one replaces is kept instead of deleted */
    public boolean keepSource;
    /** whether the run only previews its result */
    public boolean preview;
    /** whether the layer filters apply to the result */
    public boolean applyFilter;
    /** whether any overlap with an existing result counts as a conflict */
    public boolean strictConflict;
    /** whether the points the result was found from stay with it */
    public boolean retainSource;
    /** the folder of the project the result goes to */
    public Path basePath;
    /** the direction the result must face, in the space of the seed's material; null when free */
    public Vector3dExt direction;

    private Point3dExt targetPoint;
    private Material3 targetMaterial;
    private final List<AbstractSettingsStore> stores = new ArrayList<>();

    public PlacementContext(RenderJob job, boolean keepSource, boolean preview, boolean applyFilter,
            boolean strictConflict) {
        // Each context starts with its own empty store.
        super(new MultiValueStore());
        this.job = job;
        this.keepSource = keepSource;
        this.preview = preview;
        this.applyFilter = applyFilter;
        this.strictConflict = strictConflict;
    }

    /** The point stores the run works on. */
    public void setSettings(List<AbstractSettingsStore> stores) {
        // Copies the entries, so later changes to the given list do not reach the run. Null just
        // clears it.
        this.stores.clear();
        if (stores != null) {
            this.stores.addAll(stores);
        }
    }

    /** The point stores the run works on. */
    public List<AbstractSettingsStore> getState() {
        // Returns the internal list itself, so a caller's changes to it change the run's stores.
        return stores;
    }

    /** The seed point of the run, in the space of the material. */
    public void setTarget(Point3dExt point, Material3 material) {
        // The point is copied, so the caller may reuse it after the call.
        targetPoint = point != null ? new Point3dExt(point) : null;
        targetMaterial = material;
    }

    /** The material the seed point was given in. */
    public Material3 getTargetMaterial() {
        return targetMaterial;
    }

    /** The seed point in the space of the material; null while none is set. */
    public Point3dExt getTarget(Material3 material) {
        if (targetPoint == null) {
            return null;
        }
        // No conversion when either material is unknown or both are the same object (compared by
        // identity, not equals). A copy is returned, so callers may change it.
        if (targetMaterial == null || material == null || targetMaterial == material) {
            return new Point3dExt(targetPoint);
        }
        return AppContext4.applyChain(targetPoint, targetMaterial, material);
    }

    /** The direction the result must face in the space of the material; null when free. */
    public Vector3dExt getDirection(Material3 material) {
        if (direction == null) {
            return null;
        }
        if (targetMaterial == null || material == null || targetMaterial == material) {
            // The same rule as getTarget. The direction is read at each call, so a change to the
            // public field shows on the next call.
            return new Vector3dExt(direction);
        }
        return AppConfig.toLocal(AppConfig.convertVector(direction, targetMaterial), material);
    }

    /** Whether the run was asked to stop, or its job was cancelled. */
    public boolean isCancelled() {
        // Either source is enough to stop. A run without a job can only be stopped through
        // shouldStop.
        return shouldStop(this) || (job != null && job.isCancelled());
    }
}
