package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The state of one shape generation run of {@link ShapeGenerator}: the job it serves, the seed point and the material
 * it lies in, the settings stores the points come from, the options of the run (grow the ends, turn the result into a
 * plate, a given axis, a given start and end) and the run's log.
 */
public class Dimensions extends ExtraData {

    /** the job of the run; null for a run that is fed by hand */
    public final RenderJob job;
    /**
     * The same object as job, under a second name.
     */
    public final RenderJob context;
    /** the fitting options of the run */
    public final PathOptions pathOptions = new PathOptions();
    /**
     * The same object as pathOptions, under a second name.
     */
    public final PathOptions gridSize = pathOptions;
    /** where the run writes its debug output, null for none */
    public Path outputDir;
    /** a second log of the run, for its timings; null when they are not kept */
    public MultiValueStore pendingResult;
    public boolean running;
    /** the beam the run updates instead of making a new one, null for a new one */
    public Beam existingBeam;
    public boolean extendEnds;
    public boolean convertToPlate;
    /** the axis the result must follow, in the space of baseMaterial; null when free */
    public Vector3dExt baseAxis;
    public Material3 baseMaterial;
    /** the start and end the result must reach, each in the space of its material; null when free */
    public Point3dExt rangeStart;
    public Point3dExt rangeEnd;
    public Material3 rangeStartInfo;
    public Material3 rangeEndInfo;

    private Point3dExt startPoint;
    private Material3 startMaterial;
    private final List<AbstractSettingsStore> layers = new ArrayList<>();

    public Dimensions(RenderJob job, boolean attachTangent, double gridSpacing, double gridTolerance) {
        super(new MultiValueStore());
        this.job = job;
        this.context = job;
        pathOptions.set(attachTangent, gridSpacing, gridTolerance);
    }

    /** The seed point of the run, in the space of the material. */
    public void setStart(Point3dExt point, Material3 material) {
        // A new point is made from the given one, so the seed is not the caller's object.
        startPoint = point != null ? new Point3dExt(point) : null;
        startMaterial = material;
    }

    public void setLayers(List<AbstractSettingsStore> stores) {
        // The list is cleared and refilled, not replaced, so lists already handed out by getLayers
        // see the change. A null leaves it empty.
        layers.clear();
        if (stores != null) {
            layers.addAll(stores);
        }
    }

    /** The settings stores whose points the run works on. */
    public List<AbstractSettingsStore> getSettingsStores() {
        // The live list; what a caller changes in it changes the run.
        return layers;
    }

    public List<AbstractSettingsStore> getLayers() {
        return layers;
    }

    /** Whether the run was asked to stop, or its job was cancelled. */
    public boolean isCancelled() {
        // A run without a job stops only on shouldStop.
        return shouldStop(this) || (job != null && job.isCancelled());
    }

    /** The seed point in the space of the material. */
    public Point3dExt getStartPoint(Material3 material) {
        return convert(startPoint, startMaterial, material);
    }

    /** The start the result must reach, in the space of the material; null unless both ends were given. */
    public Point3dExt getTargetStart(Material3 material) {
        // Given only one end, neither is used.
        return rangeStart != null && rangeEnd != null ? convert(rangeStart, rangeStartInfo, material) : null;
    }

    /** The end the result must reach, in the space of the material; null unless both ends were given. */
    public Point3dExt getTargetEnd(Material3 material) {
        return rangeStart != null && rangeEnd != null ? convert(rangeEnd, rangeEndInfo, material) : null;
    }

    /** A copy of the point moved from the space of one material into the space of another. */
    private static Point3dExt convert(Point3dExt point, Material3 from, Material3 to) {
        if (point == null) {
            return null;
        }
        Point3dExt p = new Point3dExt(point);
        // With the same material, or either missing, the point stays as it is.
        if (from != null && to != null && from != to) {
            // The source material is applied first and the target second. Swapping them gives, in
            // general, a different point.
            from.toWorld(p, false);
            to.toWorld(p, true);
        }
        return p;
    }
}
