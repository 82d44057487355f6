package unnamed;

import geometry.Point3dExt;

import javax.swing.SwingUtilities;

import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Matrix4d;

/**
 * The camera of a 3D view, kept as view settings: its transform, the point it looks at and its scale. The camera is
 * attached to its view while the view is shown; settings made while it is detached are kept for the next attach.
 */
public class WalkCamera extends ConfigMap {
    private static final String TRANSFORM = "camera.transform";
    private static final String TARGET = "camera.target";
    private static final String SCALE = "camera.scale";

    /**
     * Not stored in the map, so attachment is not part of the kept settings.
     */
    private boolean attached;

    /** The camera's transform; the identity while none was set. */
    public Transform3D getTransform() {
        Object matrix = get(TRANSFORM);
        // A new transform is built on every call, so changing it leaves the settings untouched. A
        // missing value, or one of another type, gives the identity.
        return matrix instanceof Matrix4d ? new Transform3D((Matrix4d) matrix) : new Transform3D();
    }

    /**
     * Sets the camera's transform.
     *
     * @param frame the projector whose coordinates the matrix is in, null for the scene's
     * @param animate move there step by step instead of at once (a detached camera jumps)
     */
    public void setTransform(Matrix4d matrix, Projector3 frame, boolean animate) {
        // Stores a copy, so later changes to the caller's matrix do not reach the settings.
        put(TRANSFORM, new Matrix4d(matrix));
    }

    /** The point the camera looks at (a copy), null while none was set. */
    public Point3dExt getTarget(Projector3 frame) {
        Object target = get(TARGET);
        return target instanceof Point3dExt ? new Point3dExt((Point3dExt) target) : null;
    }

    public void setTarget(Point3dExt target, Projector3 frame) {
        // A null target removes the key, so getTarget returns null again.
        if (target == null)
            remove(TARGET);
        else
            put(TARGET, new Point3dExt(target));
    }

    public double getScale() {
        // Returns 1.0 until a scale is set.
        return getDouble(SCALE, 1.0);
    }

    public void setScale(float scale) {
        // The float is widened to a double, so 0.1f is stored as 0.10000000149011612.
        put(SCALE, Double.valueOf(scale));
    }

    public void attach() {
        attached = true;
    }

    public void detach() {
        attached = false;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Runs the task once the view has taken the camera's settings: after the pending updates of the event thread
     * when later is set or the camera is detached, else at once.
     */
    public void runAfterUpdate(boolean later, Runnable task) {
        // Off the event thread the task is always deferred to it, whatever the other flags say.
        if (later || !attached || !SwingUtilities.isEventDispatchThread())
            SwingUtilities.invokeLater(task);
        else
            task.run();
    }
}
