package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Vector3d;

/**
 * The walker of a 3D view: where the user stands and looks, how tall the walker is, whether gravity keeps it on
 * the ground, and which checks against the scene it runs (a mask of {@code bench.CheckType} codes). In walk mode
 * the eyes are the walker's height above where it stands; in fly mode the camera is the eye.
 */
public class WalkController {

    /** The height of a standing person, in metres. */
    public static final float DEFAULT_HEIGHT = 1.6f;

    private final Point3dExt position = new Point3dExt();
    /**
     * The walker starts looking down -z, at unit length.
     */
    private final Vector3Ext direction = new Vector3Ext(0.0, 0.0, -1.0);
    /**
     * The walker starts flying, so its eye height is 0 until the mode is set to walk.
     */
    private NavigationMode mode = NavigationMode.FLY;
    private float height = DEFAULT_HEIGHT;
    private boolean active;
    private boolean gravity;
    /**
     * Holds a bit mask of check codes; 0 means no check runs.
     */
    private int enabledChecks;
    private boolean orthographic;
    private boolean animated = true;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isGravity() {
        return gravity;
    }

    /** With gravity the walker stays on the ground. */
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    /** Whether the view navigated by this walker shows the scene in orthographic projection. */
    public boolean isOrthographic() {
        return orthographic;
    }

    public void setOrthographic(boolean orthographic) {
        this.orthographic = orthographic;
    }

    /** Whether the camera moves step by step to a new place instead of jumping there. */
    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public NavigationMode getMode() {
        return mode;
    }

    public void setMode(NavigationMode mode) {
        this.mode = mode;
    }

    public double getHeight() {
        return height;
    }

    /** The walker's height; a height below zero is taken as zero. */
    public void setHeight(float height) {
        // For example, -1 becomes 0.
        this.height = Math.max(0f, height);
    }

    /** How far above where the walker stands its eyes are: its height when walking, nothing when flying. */
    public double getEyeHeight() {
        // Only walk mode adds the height; every other mode gives 0.
        return mode == NavigationMode.WALK ? height : 0.0;
    }

    /** Whether the check of that code (see {@code bench.CheckType#getCode()}) runs. */
    public boolean isEnabledFor(int code) {
        // For a code of several bits, any one enabled bit makes this true.
        return (enabledChecks & code) != 0;
    }

    public void setEnabledFor(int code, boolean enabled) {
        // Only the bits of code change. For example, with checks 0b101, disabling 0b100 leaves
        // 0b001.
        enabledChecks = enabled ? enabledChecks | code : enabledChecks & ~code;
    }

    /** Copies where the walker looks into direction and where it stands into position (either may be null). */
    public void getOrientation(Vector3d direction, Point3d position, Object unused1, Object unused2) {
        if (direction != null) {
            direction.set(this.direction);
        }
        if (position != null) {
            position.set(this.position);
        }
    }

    /** Turns the walker to look along the direction; a zero direction is ignored. */
    public void setDirection(Tuple3d direction) {
        // Works on a copy, so the caller's tuple is not normalized.
        Vector3Ext d = new Vector3Ext(direction);
        // Normalizing a zero vector would give NaN, so the direction stays unit length.
        if (d.lengthSquared() == 0.0) {
            return;
        }
        d.normalize();
        this.direction.set(d);
    }

    public Point3dExt getPosition() {
        // Returns a copy; changing it does not move the walker.
        return new Point3dExt(position);
    }

    public void setPosition(double x, double y, double z, Object unused) {
        position.set(x, y, z);
    }

    public void setPositionFrom(Tuple3d position) {
        // A null position is ignored.
        if (position != null) {
            this.position.set(position);
        }
    }

    /** Where the walker's eyes are: its eye height above where it stands, along the up direction. */
    public Point3dExt getEyePosition(Vector3d up) {
        Point3dExt eye = new Point3dExt(position);
        if (up != null) {
            // Computes eye = height * up + position, for example (2, 3, 0) with up (0, 0, 1) and
            // height 1.6 gives (2, 3, 1.6). The up vector is not normalized here, so its length
            // scales the height.
            eye.scaleAdd(getEyeHeight(), up, eye);
        }
        return eye;
    }

    /** The direction the walker looks along. */
    public Vector3Ext getDirection() {
        // Returns a copy; changing it does not turn the walker.
        return new Vector3Ext(direction);
    }
}
