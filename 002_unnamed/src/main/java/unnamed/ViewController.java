package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;

import javax.swing.Timer;

import org.jogamp.java3d.Transform3D;

/**
 * Moves the camera of a 3D view as a dockable saves and restores it: its rotation, the point it turns around (its
 * centre), its zoom. It acts on the view's canvas while it is attached to the view.
 */
public class ViewController {

    /** How often a task waiting for the canvas checks it again, in milliseconds. */
    private static final int READY_POLL_MS = 100;

    private final Listenable view;
    /**
     * Gates only the setters and the waiting tasks; the getters read the canvas whether attached
     * or not.
     */
    private boolean attached;

    public ViewController(Listenable view) {
        this.view = view;
    }

    private Context canvas() {
        return view.renderContext();
    }

    public boolean isAttached() {
        return attached;
    }

    /** Starts acting on the view's canvas. */
    public void attach() {
        attached = true;
    }

    /** Stops acting on the view's canvas; tasks still waiting for it are dropped. */
    public void detach() {
        attached = false;
    }

    /** The camera's place and rotation, the identity without a canvas. */
    public Transform3D getViewTransform() {
        Transform3D transform = new Transform3D();
        Context c = canvas();
        if (c != null) {
            transform.set(c.getViewMatrix());
        }
        return transform;
    }

    /** The point the camera turns around, in the configuration's frame; null without a canvas. */
    public Point3dExt getViewCenter(AppConfig config) {
        Context c = canvas();
        return c != null ? c.getPivotPoint(config) : null;
    }

    /** The zoom factor of the canvas; 1 (no zoom) without a canvas. */
    public double getZoom() {
        Context c = canvas();
        return c != null ? c.getZoom() : 1.0;
    }

    public void setZoom(float zoom) {
        Context c = canvas();
        // Ignored while detached or without a canvas.
        if (attached && c != null) {
            c.setZoom(zoom);
        }
    }

    /** Turns the camera to the rotation of the matrix, where it stands. */
    public void setRotation(Matrix4dExt rotation, Object unused, boolean animate) {
        Context c = canvas();
        // Does nothing while detached, without a canvas or without a rotation.
        if (!attached || c == null || rotation == null) {
            return;
        }
        // The rotation is copied and given the current eye position as translation, so the camera
        // turns in place instead of jumping to the matrix's own translation.
        Matrix4dExt placed = new Matrix4dExt(rotation);
        Point3dExt eye = c.getPosition();
        placed.setTranslation(new org.jogamp.vecmath.Vector3d(eye.x, eye.y, eye.z));
        c.setViewMatrix(placed, null, animate);
    }

    /** Moves the camera so that it turns around the point, keeping its direction and distance. */
    public void setViewCenter(Point3dExt center, Object unused) {
        Context c = canvas();
        if (!attached || c == null || center == null) {
            return;
        }
        // The eye moves by the same offset as the pivot: eye + (center - pivot). Pivot (0,0,0),
        // eye (0,0,10), center (5,0,0) gives eye (5,0,10), same direction and distance.
        Point3dExt pivot = c.getPivotPoint(null);
        Point3dExt eye = c.getPosition();
        eye.add(center);
        eye.sub(pivot);
        c.setLookAt(eye, null, center, null, true, false);
    }

    /**
     * Runs the task once the canvas renders a view: now if it does, else (when waiting is asked) as soon as it
     * does, while the controller stays attached.
     */
    public void runWhenReady(boolean wait, Runnable task) {
        Context c = canvas();
        if (c != null && c.isActive()) {
            task.run();
            return;
        }
        if (!wait) {
            return;
        }
        // Swing Timer repeats every READY_POLL_MS on the event thread, so the task also runs
        // there; it keeps polling until it runs or the controller is detached.
        Timer timer = new Timer(READY_POLL_MS, null);
        timer.addActionListener(e -> {
            Context current = canvas();
            // Detaching drops the waiting task: the timer stops without running it.
            if (!attached) {
                timer.stop();
            } else if (current != null && current.isActive()) {
                timer.stop();
                task.run();
            }
        });
        timer.start();
    }
}
