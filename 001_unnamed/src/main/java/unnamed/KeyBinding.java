package unnamed;

import input.modifiers.ModifierChord;
import input.modifiers.ModifierSet;
import input.modifiers.Modifiers;
import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Vector2Ext;
import geometry.Vector3Ext;

import annotations.Nullable;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.UnaryOperator;

import javax.swing.Timer;

import org.jogamp.java3d.Node;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.View;
import org.jogamp.vecmath.Vector3d;

/**
 * A navigation tool of a 3D view, driven by keys and mouse gestures. Keys are bound to a direction of
 * movement; while the tool runs, a timer asks it for the camera's next placement
 * ({@link #computeTransform}) from the one it has now and the time gone by, and moves the camera there.
 * Mouse gestures are tracked as a drag (where it started, where the pointer is now) together with the
 * buttons and modifier keys held; a tool is active for a {@link ModifierChord} when the held modifiers
 * are one of the chord's states.
 */
public abstract class KeyBinding {

    /** How often a running tool moves the camera, in milliseconds. */
    private static final int TICK_MILLIS = 20;

    /** The user's speed curve: a base speed to the speed to move at, doubled every 10 steps of the rotation speed setting. */
    protected static final UnaryOperator<Double> rate = speed -> speed * Math.pow(2.0, AppContext.getRotationSpeed() / 10.0);

    protected final AppContext context;
    /** The camera the tool moves ({@link #view} is the same camera). */
    protected Context camera;
    /**
     * Always assigned together with camera in attachCamera.
     */
    protected Context view;
    /** The mouse drag ({@link #pointer} is the same drag). */
    protected final DragState drag = new DragState();
    /**
     * The same object as drag, not a copy; a change through either shows in both.
     */
    protected final DragState pointer = drag;
    /** The mouse buttons and modifier keys held. */
    protected final ModifierSet modifiers = new ModifierSet();
    /** The camera's placement when the drag started, null without drag. */
    @Nullable
    protected Matrix4dExt baseTransform;
    /** The camera's placement at the current step. */
    @Nullable
    protected Matrix4dExt currentTransform;

    /**
     * Holds copies made at bind time. A null direction is stored as the zero vector, and rebinding
     * a key replaces its direction.
     */
    private final Map<Integer, Vector3d> boundKeys = new HashMap<>();
    /**
     * Tree sets iterate in ascending key-code order, so translationOf sums the keys in that order.
     */
    private final Set<Integer> secondaryKeys = new TreeSet<>();
    private final Set<Integer> heldKeys = new TreeSet<>();
    @Nullable
    private Timer timer;
    private long lastTick;

    protected KeyBinding(AppContext context) {
        this.context = context;
        attachCamera();
    }

    private void attachCamera() {
        Context current = context != null ? context.getContext() : null;
        // Takes the context's camera, even a null one, unless the context has none and a camera is
        // already attached; then the old one stays.
        if (current != null || camera == null) {
            camera = current;
            view = current;
        }
    }

    // ---------------------------------------------------------------- keys

    /** Binds the key to a direction of movement. */
    protected void bindKey(int keyCode, @Nullable Vector3d direction) {
        // Copied, so changing the caller's vector later does not change the binding.
        boundKeys.put(keyCode, direction == null ? new Vector3d() : new Vector3d(direction));
    }

    /** Binds the key to a direction of movement, as {@link #bindKey}. */
    protected void registerKey(int keyCode, @Nullable Vector3d direction) {
        bindKey(keyCode, direction);
    }

    /** Binds a key that changes how the other keys move (a modifier) rather than moving itself. */
    protected void bindSecondaryKey(int keyCode, @Nullable Vector3d direction) {
        bindKey(keyCode, direction);
        // Still counts as bound and is tracked while held, but translationOf leaves it out of the
        // sum.
        secondaryKeys.add(keyCode);
    }

    /** True if the key is bound to this tool. */
    protected boolean isBound(int keyCode) {
        return boundKeys.containsKey(keyCode);
    }

    /** True while the key is held. */
    protected boolean isHeld(int keyCode) {
        return heldKeys.contains(keyCode);
    }

    /** The keys held now. */
    protected final PressedKeys pressedKeys = new PressedKeys();

    /** The keys held now, as the subclasses ask about them. */
    protected final class PressedKeys {

        /** True while one of the keys is held. */
        public boolean containsAny(Integer... keyCodes) {
            // With no key codes given the answer is false.
            for (Integer keyCode : keyCodes) {
                if (heldKeys.contains(keyCode)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The movement of the held keys, turned by the rotation of transform (without it when null).
     */
    protected Vector3Ext translationOf(@Nullable Matrix4dExt transform) {
        Vector3Ext sum = new Vector3Ext();
        // Directions add up without normalizing: keys bound to (0,0,-1) and (1,0,0) held together
        // give (1,0,-1), of length about 1.41.
        for (Integer key : heldKeys) {
            Vector3d direction = boundKeys.get(key);
            if (direction != null && !secondaryKeys.contains(key)) {
                sum.add(direction);
            }
        }
        if (transform != null) {
            transform.transform(sum);
        }
        return sum;
    }

    // ---------------------------------------------------------------- modifiers

    /** True when the held buttons and modifiers are one of the chord's states. */
    protected boolean isActive(ModifierChord chord) {
        for (Modifiers state : chord.getStates()) {
            // Only ModifierSet states can match; a chord with no states is never active.
            if (state instanceof ModifierSet set && set.sameFlags(modifiers)) {
                return true;
            }
        }
        return false;
    }

    /** True while the chord is held, as {@link #isActive}. */
    protected boolean isChordHeld(ModifierChord chord) {
        return isActive(chord);
    }

    // ---------------------------------------------------------------- life cycle

    /** Starts moving the camera at each tick while keys or gestures ask for it. */
    public void start() {
        attachCamera();
        // Made once and reused across stop and start.
        if (timer == null) {
            timer = new Timer(TICK_MILLIS, e -> tick());
        }
        // Reset so the first tick after start does not count the time the tool was stopped.
        lastTick = System.nanoTime();
        timer.start();
    }

    /** Stops moving the camera and forgets the held keys and the drag. */
    public void stop() {
        if (timer != null) {
            timer.stop();
        }
        // Held keys are forgotten, so a key released while stopped does not stay held.
        heldKeys.clear();
        modifiers.reset();
        // The drag start is cleared but drag.current keeps the last position.
        drag.start = Optional.empty();
        baseTransform = null;
    }

    public boolean isEnabled() {
        return true;
    }

    private void tick() {
        long now = System.nanoTime();
        // In seconds: a 20 ms tick gives about 0.02. lastTick moves on even when the step is
        // skipped, so skipped time is not added to the next step.
        double elapsed = (now - lastTick) / 1e9;
        lastTick = now;
        if (camera == null || !isEnabled()) {
            return;
        }
        // Stored before computeTransform, so subclasses can read the placement of this step.
        currentTransform = getTransform();
        Matrix4dExt next = computeTransform(currentTransform, elapsed);
        // Null leaves the camera where it is.
        if (next != null) {
            setTransform(next);
        }
    }

    // ---------------------------------------------------------------- motion

    /**
     * The camera's next placement.
     *
     * @param transform the camera's placement now
     * @param elapsed seconds since the last step
     * @return the new placement, null to leave the camera where it is
     */
    protected Matrix4dExt computeTransform(Matrix4dExt transform, double elapsed) {
        return computeMotion(transform, elapsed);
    }

    /** The camera's next placement, as {@link #computeTransform}; no movement (null) unless a tool moves. */
    @Nullable
    protected Matrix4dExt computeMotion(Matrix4dExt transform, double elapsed) {
        return null;
    }

    /** The camera's placement now: the transform of its view platform. */
    protected Matrix4dExt getTransform() {
        TransformGroup group = platformGroup();
        if (group == null) {
            // Without a platform transform group the view matrix is read, but setTransform then
            // does nothing, so the camera does not move.
            return camera.getViewMatrix();
        }
        Transform3D transform = new Transform3D();
        group.getTransform(transform);
        Matrix4dExt matrix = new Matrix4dExt();
        transform.get(matrix);
        return matrix;
    }

    /** The camera's placement when the drag started, or now when there is no drag. */
    protected Matrix4dExt getAnchor() {
        return baseTransform != null ? baseTransform : getTransform();
    }

    /** Moves the camera's view platform to the placement. */
    protected void setTransform(Matrix4dExt transform) {
        TransformGroup group = platformGroup();
        if (group != null) {
            group.setTransform(new Transform3D(transform));
        }
    }

    @Nullable
    private TransformGroup platformGroup() {
        View cameraView = camera != null ? camera.getView() : null;
        if (cameraView == null || cameraView.getViewPlatform() == null) {
            return null;
        }
        Node parent = cameraView.getViewPlatform().getParent();
        // Only a direct TransformGroup parent of the view platform counts.
        return parent instanceof TransformGroup group ? group : null;
    }

    /** Moves base by delta along its own x and y axes. */
    protected static Matrix4dExt applyDelta(Matrix4dExt base, Vector2Ext delta) {
        Matrix4dExt translation = ArrayUtil.identity();
        translation.setTranslation(new Vector3d(delta.x, delta.y, 0));
        // Multiplied as base times translation, so the step follows base's own axes, not the
        // world's.
        return ArrayUtil.multiply(new Matrix4dExt[]{base, translation});
    }

    /**
     * A step in screen pixels as a step in the view at unit distance (y up); null for null.
     */
    @Nullable
    protected static Vector2Ext convertDelta(Context view, @Nullable Vector2Ext delta) {
        if (delta == null) {
            return null;
        }
        // At least 1, so a view with no width yet does not divide by zero.
        int width = Math.max(1, view.getWidth());
        // Example: a field of view of pi/2 gives tan(pi/4) = 1, so 2/width per pixel; at 800
        // pixels wide, 100 pixels is 0.25.
        double perPixel = 2.0 * Math.tan(view.getFieldOfView() / 2.0) / width;
        // y is negated because screen y grows downward and view y grows upward.
        return new Vector2Ext(delta.x * perPixel, -delta.y * perPixel);
    }

    // ---------------------------------------------------------------- speed

    /** The speed that the curve gives for the base speed 1. */
    protected double speedFor(UnaryOperator<Double> curve) {
        // With the rate curve: rotation speed 0 gives 1, 10 gives 2, 20 gives 4 and -10 gives 0.5.
        return curve.apply(1.0);
    }

    /** The speed for the camera's field of view: narrower views move slower. */
    protected double scaleSpeed(double speed) {
        if (camera == null) {
            return speed;
        }
        // pi/4 is the reference: a field of view of pi/4 leaves the speed as it is, and pi/8
        // halves it.
        return speed * camera.getFieldOfView() / (Math.PI / 4.0);
    }

    /** The speed to move the camera of the view at. */
    protected double speedOf(AppContext viewContext) {
        Context viewCamera = viewContext != null ? viewContext.getContext() : null;
        double speed = speedFor(rate);
        // Scaled by the given view's camera, not by this tool's camera.
        return viewCamera == null ? speed : speed * viewCamera.getFieldOfView() / (Math.PI / 4.0);
    }

    /** The speed for the modifiers held: four times with Ctrl, a quarter with Alt. */
    protected double adjustSpeed(double speed) {
        // Ctrl is checked first, so with both Ctrl and Alt held the speed is four times.
        if (modifiers.isCtrl()) {
            return speed * 4.0;
        }
        if (modifiers.isAlt()) {
            return speed / 4.0;
        }
        return speed;
    }

    // ---------------------------------------------------------------- events

    /** Tracks the held keys; true if the key is bound to this tool. */
    protected boolean handleKey(KeyEvent e) {
        int code = e.getKeyCode();
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            // Every key is tracked as held, bound or not; the result only tells whether it is
            // bound.
            heldKeys.add(code);
        } else if (e.getID() == KeyEvent.KEY_RELEASED) {
            heldKeys.remove(code);
        }
        // The modifier flags are refreshed from every key event, pressed or released.
        modifiers.setShift(e.isShiftDown());
        modifiers.setCtrl(e.isControlDown());
        modifiers.setAlt(e.isAltDown());
        modifiers.setMeta(e.isMetaDown());
        return isBound(code);
    }

    /** A button was pressed: the drag starts at the event's position. */
    protected boolean handlePress(KeyAction hc) {
        // Reset first, so flags from an earlier event do not survive into this one.
        modifiers.reset();
        modifiers.setFlag(hc.modifiers, true);
        Point22 at = new Point22(hc.x, hc.y);
        drag.start = Optional.of(at);
        drag.current = new Point22(hc.x, hc.y);
        // The placement at the press, which getAnchor gives for the rest of the drag.
        baseTransform = camera != null ? getTransform() : null;
        return isEnabled();
    }

    /** The buttons were released: the drag ends. */
    protected boolean handleRelease(KeyAction hc) {
        modifiers.reset();
        modifiers.setFlag(hc.modifiers, true);
        drag.current = new Point22(hc.x, hc.y);
        // The drag ends, but its last position stays in drag.current.
        drag.start = Optional.empty();
        baseTransform = null;
        return isEnabled();
    }

    /** The pointer moved with buttons held: the drag follows it; true while a drag runs. */
    protected boolean handleHold(KeyAction hc) {
        drag.current = new Point22(hc.x, hc.y);
        // A move without a press still updates the position but answers false.
        return drag.start.isPresent();
    }

    /** A touch gesture; none is handled unless a tool handles it. */
    protected boolean handleTouch(TouchInput touch) {
        return false;
    }

    /** True if the tool takes the touch gesture. */
    protected boolean canHandle(TouchInput touch) {
        return false;
    }

    // ---------------------------------------------------------------- overlay

    /** Draws the tool's marks over the view; true if it drew. */
    public boolean drawOverlay(Graphics2D g2d, ViewType viewType, AppContext context) {
        // Delegates, so a tool may override either method.
        return paintOverlay(g2d, viewType, context);
    }

    /** Draws the tool's marks over the view, as {@link #drawOverlay}; nothing unless a tool draws. */
    public boolean paintOverlay(Graphics2D graphics, ViewType view, AppContext context) {
        return false;
    }
}
