package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import org.jogamp.vecmath.Color3f;

/**
 * The state of a measure or alignment made with the axis handles: the frame it starts from, the two
 * points and directions it found, the angle or thickness between them, the plane transform that
 * results, and the name of the style it is drawn with. One instance is shared by the tools.
 */
public class Measurement {

    /** Colours of the axis indicator: labels, values and titles. */
    public static final Color3f labelFont = new Color3f(0.85f, 0.85f, 0.85f);
    public static final Color3f valueFont = new Color3f(1.0f, 0.8f, 0.2f);
    public static final Color3f titleFont = new Color3f(0.4f, 0.7f, 1.0f);

    /**
     * There is one shared instance, so the state one tool sets is seen by the others.
     */
    private static final Measurement instance = new Measurement();

    public static Measurement getInstance() {
        return instance;
    }

    public boolean active;
    public Point3dExt pointA;
    public Point3dExt pointB;
    public Vector3dExt vectorA;
    public Vector3dExt vectorB;
    public double thickness;
    public String styleName;
    public AppConfig transform;

    private Material2 source;
    private Matrix4dExt plane;

    public Material2 getSource() {
        return source;
    }

    public void setSource(Material2 source) {
        this.source = source;
    }

    /** The plane transform found; identity when none is. */
    public Matrix4dExt getPlane() {
        Matrix4dExt m = new Matrix4dExt();
        // The result is a copy either way, so callers can change it without touching the stored
        // plane.
        if (plane == null) {
            m.setIdentity();
        } else {
            m.set(plane);
        }
        return m;
    }

    public void setPlane(Matrix4dExt plane) {
        // The plane is stored as a copy, so later changes to the caller's matrix do not reach it.
        this.plane = plane != null ? new Matrix4dExt(plane) : null;
    }

    /** Forgets the measure: inactive, no frame, points, directions or plane. */
    public void reset() {
        // Clearing active is what lets start run again. Mode returns to DEFAULT, and tool, hint
        // and snapshot are cleared too.
        active = false;
        pointA = null;
        pointB = null;
        vectorA = null;
        vectorB = null;
        thickness = 0.0;
        styleName = null;
        transform = null;
        source = null;
        plane = null;
        mode = TransformMode.DEFAULT;
        tool = null;
        hint = null;
        feature = null;
    }

    /** The way the measure moves what it works on. */
    public TransformMode mode = TransformMode.DEFAULT;
    /** The tool the measure is made with; null when none. */
    public Manipulator tool;
    /** What the pointer found when the measure started. */
    public HitInfo hint;
    /** The snapshot of the shape the measure works on, taken when it started. */
    private PropertyMap feature;

    /**
     * Starts a measure on the shape in the mode, keeping a snapshot of the shape (its points and frames) to work
     * from. Nothing happens while a measure is active or without a shape.
     *
     * @return whether the measure was started
     */
    public boolean start(TransformMode mode, Manipulator tool, AbstractPolygon model, HitInfo hint) {
        // A second start is refused until reset clears active, and the running measure's state
        // stays untouched.
        if (active || model == null) {
            return false;
        }
        this.mode = mode;
        this.tool = tool;
        this.hint = hint;
        this.feature = model.getOrdinalMapHelper();
        // Only the points and directions of an earlier measure are cleared; thickness, style,
        // transform, source and plane are kept.
        this.pointA = null;
        this.pointB = null;
        this.vectorA = null;
        this.vectorB = null;
        this.active = true;
        return true;
    }

    /** The snapshot of the shape taken when the measure started; null before one started. */
    public PropertyMap getFeature() {
        return feature;
    }

    /** The snapshot the edit of a vertex works from (see {@link #getFeature()}). */
    public PropertyMap getOptions() {
        return getFeature();
    }
}
