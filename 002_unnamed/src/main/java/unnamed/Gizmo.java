package unnamed;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Vector3dExt;

/**
 * Base of the handles drawn on a selected object to move or turn it: the frame they stand in (a material: origin and
 * axes), their size in a view, and the steps of an edit that its subclasses implement: picking a handle, following
 * the drag, and applying a step along a direction.
 */
public abstract class Gizmo {

    /** Part of the smaller side of the view that the handles take. */
    protected static final double VIEW_FRACTION = 0.3;

    private final Material2 material = new Material2();

    /** The frame the handles are drawn in. */
    public Material2 getMaterial() {
        return material;
    }

    /**
     * The length of the handles in world units in the view, so that they take the same part of the view at any
     * depth: a part of the view's smaller side at the frame's origin; the default weight when the view can't tell.
     */
    public float scaleFor(RenderContext context) {
        if (context == null) {
            return (float) Tolerances.defaultWeight;
        }
        // The origin's screen scale in pixels per world unit. Dividing a pixel length by it gives
        // a world length.
        double pixelsPerUnit = context.scaleAt(new Point3dExt(material.origin()), null);
        // The negated test also catches NaN, besides zero and negative scales.
        if (!(pixelsPerUnit > 0.0)) {
            return (float) Tolerances.defaultWeight;
        }
        // For example, an 800×600 view takes 0.3·600 = 180 pixels. At 90 pixels per unit that is 2
        // world units.
        return (float) (VIEW_FRACTION * Math.min(context.getWidth(), context.getHeight()) / pixelsPerUnit);
    }

    /** The transform the drag from start to end makes on the measurement; identity when nothing is picked. */
    public abstract Matrix4dExt updateTransform(Measurement defs, RenderContext context, Point22 start, Point22 end,
            boolean xEnabled, boolean yEnabled, boolean zEnabled);

    /** The handle under the pointer in the frame given, or null when none is hit. */
    public abstract NamedSetting intersect(Material2 frame, AppConfig config, float scale, RenderContext context,
            Point22 start, Point22 end, boolean xEnabled, boolean yEnabled, boolean zEnabled);

    /** Sets the measurement from the target's picked point, a direction and an amount. */
    public abstract void initFromMesh(ActiveTarget target, Vector3dExt direction, double amount, Measurement defs);

    /**
     * Starts an edit of the target in the mode from what the pointer found: the shared measurement starts on the
     * target's shape when it is one, keeping the mode, the manipulator and the hit.
     */
    public void begin(ActiveTarget target, TransformMode mode, HitInfo hint) {
        // A target that is not a polygon starts the measurement with no shape.
        Measurement.getInstance().start(mode, Manipulator.getInstance(),
                target instanceof AbstractPolygon shape ? shape : null, hint);
    }

    /**
     * Ends an edit: the target is placed by the transform, applied after its own placement; the shared measurement
     * is forgotten, and with notify the target is told that it changed, as the user's change.
     */
    public static void commit(ActiveTarget target, Matrix4dExt transform, boolean notify) {
        // Only Item5 targets are moved. Any other target still has the measurement reset and, with
        // notify, is told of a change.
        if (target instanceof Item5 item) {
            item.transform(transform);
        }
        Measurement.getInstance().reset();
        if (notify) {
            target.notifyChange(ChangeType.STRUCTURE_MODIFIED, true);
        }
    }
}
