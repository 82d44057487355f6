package unnamed;

import geometry.Point3dExt;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of a unit of work that grows from a seed point over a host geometry and the stores that hold its points, and
 * writes into an output folder. A running unit is stopped by {@link #cancel()}; long loops ask
 * {@link #shouldStop(TileBase)}.
 */
public abstract class TileBase {

    /**
     * Public fields start unset: no folder, no mapping, directories not created.
     */
    public Path outputDir = null;
    public boolean createDirs = false;
    /** Data nodes of the source mapped to the nodes made from them. */
    public Map<DataNode2, DataNode2> mapping = null;
    /** The log of the unit's run. */
    public final StringListStore log = new StringListStore();

    /** The host geometry the unit works in. */
    protected Geometry2 context = null;
    /** The seed point, in the host geometry. */
    protected Point3dExt origin = null;

    /**
     * Never null: setGeometry replaces null with an empty list.
     */
    private List<AbstractStore> geometry = new ArrayList<>();
    /**
     * Volatile, so cancel from another thread is seen by the running loop.
     */
    private volatile boolean cancelled = false;

    protected TileBase() {
    }

    /** A unit for the given work item: its seed, host geometry and job folder (nothing for a null item). */
    protected TileBase(WorkItem workItem) {
        // A null item leaves seed, host geometry and folder null.
        if (workItem != null) {
            this.origin = workItem.seedPoint;
            this.context = workItem.geometry;
            this.outputDir = workItem.jobDir;
        }
    }

    public void setOrigin(Point3dExt origin, Geometry2 context) {
        this.origin = origin;
        this.context = context;
    }

    /** The seed point; null while none is set. */
    public Point3dExt getSource() {
        return origin;
    }

    /** The stores that hold the points the unit works on. */
    public List<AbstractStore> getGeometry() {
        // The list itself, not a copy; caller changes affect the unit.
        return geometry;
    }

    public void setGeometry(List<AbstractStore> geometry) {
        this.geometry = geometry != null ? geometry : new ArrayList<>();
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** True when the given unit exists and has been cancelled. */
    public static boolean shouldStop(TileBase tile) {
        // A null unit never asks to stop.
        return tile != null && tile.isCancelled();
    }
}
