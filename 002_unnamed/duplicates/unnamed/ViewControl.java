package unnamed;

import geometry.Matrix4dExt;
import geometry.Vector2dExt;
import geometry.Vector3dExt;

import input.keys.KeyBinding;
import input.keys.ModifierSet;
import input.keys.Modifiers;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Base of the controls that move the camera of a view from the keyboard and the mouse. It keeps the keys mapped to
 * directions of movement and those held, the mouse buttons and modifier keys held, and where the mouse is; the
 * subclasses turn them into the camera's next transform.
 */
public abstract class ViewControl {

    /** The view whose camera is moved. */
    protected final Listenable viewer;
    /** The camera of the view: its 3D canvas; null for a view without one. */
    protected final Context camera;
    /** Where the mouse is over the view. */
    protected final MouseState mouse = new MouseState();
    /** The keys held now. */
    protected final PressedKeys pressedKeys = new PressedKeys();
    /** The mouse buttons and modifier keys held now. */
    protected final ModifierSet modifiers = new ModifierSet();
    /** The camera transform the running drag started from; null without a drag. */
    protected Matrix4dExt pendingTransform;

    /**
     * Kept in mapping order; mapping a key again replaces its direction.
     */
    private final Map<Integer, Vector3dExt> keyDirections = new LinkedHashMap<>();
    private final Set<Integer> auxiliaryKeys = new HashSet<>();
    /**
     * Every access locks heldKeys itself, so the set isn't read while an event changes it.
     */
    private final Set<Integer> heldKeys = new HashSet<>();

    protected ViewControl(Listenable viewer) {
        this.viewer = viewer;
        this.camera = viewer != null ? viewer.getCamera() : null;
    }

    // ---------------------------------------------------------------- keys

    /** Maps the key to a direction of movement (in the camera's frame). */
    protected void mapKey(int keyCode, Vector3dExt direction) {
        // A null direction maps the key to a zero vector: the key counts as this control's but
        // moves nothing. The stored vector is a new one, not the caller's.
        keyDirections.put(keyCode, direction != null ? new Vector3dExt(direction) : new Vector3dExt());
    }

    /** Maps a key that changes how the others move (a modifier); it moves along its direction while held. */
    protected void mapAuxiliaryKey(int keyCode, Vector3dExt direction) {
        mapKey(keyCode, direction);
        // An auxiliary key is also an ordinary mapped key; this set only marks it.
        auxiliaryKeys.add(keyCode);
    }

    protected boolean isMappedKey(int keyCode) {
        return keyDirections.containsKey(keyCode);
    }

    protected boolean isAuxiliaryKey(int keyCode) {
        return auxiliaryKeys.contains(keyCode);
    }

    /** The sum of the directions of the mapped keys held, in the camera's frame. */
    protected Vector3dExt getActiveDirection() {
        Vector3dExt sum = new Vector3dExt();
        synchronized (heldKeys) {
            // Opposite keys held together cancel, for example up and down sum to zero. An arrow
            // and its keypad twin held together add the direction twice.
            for (Integer key : heldKeys) {
                Vector3dExt direction = keyDirections.get(key);
                if (direction != null) {
                    sum.add(direction);
                }
            }
        }
        return sum;
    }

    /** The direction of the keys held, turned by the rotation of the view platform's transform (none when null). */
    protected Vector3dExt getKeyDirection(Matrix4dExt viewPlatform) {
        Vector3dExt direction = getActiveDirection();
        if (viewPlatform != null) {
            // Turned in place; this is safe for callers because getActiveDirection builds a fresh
            // vector on each call.
            viewPlatform.transform(direction);
        }
        return direction;
    }

    /**
     * Takes a key event: a press holds the key, a release lets it go; the modifier keys are kept from the event.
     *
     * @return true when the key is one of this control's
     */
    protected boolean handleKeyEvent(KeyEvent e) {
        int code = e.getKeyCode();
        synchronized (heldKeys) {
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                // Unmapped keys are held too, and getActiveDirection skips them. Key-typed events
                // change nothing.
                heldKeys.add(code);
            } else if (e.getID() == KeyEvent.KEY_RELEASED) {
                heldKeys.remove(code);
            }
        }
        takeModifiers(e);
        // The modifiers are taken from every key event, mapped or not.
        return isMappedKey(code);
    }

    /** Takes a mouse event: where the mouse is, and the buttons and modifier keys held. */
    protected void handleMouseEvent(MouseEvent e) {
        mouse.position = e.getPoint();
        if (e.getID() == MouseEvent.MOUSE_EXITED) {
            // hoverPoint is set only on moves and cleared only on exit. A drag updates position
            // but leaves hoverPoint at the last move.
            mouse.hoverPoint = Optional.empty();
        } else if (e.getID() == MouseEvent.MOUSE_MOVED) {
            mouse.hoverPoint = Optional.of(e.getPoint());
        }
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            // The transform is taken at the press, so a drag is measured from where it started; it
            // is null without a camera.
            pendingTransform = camera != null ? camera.getCameraTransform() : null;
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            pendingTransform = null;
        }
        takeModifiers(e);
    }

    private void takeModifiers(InputEvent e) {
        // The set is replaced, not merged, so buttons and keys let go since the last event don't
        // linger.
        modifiers.clear();
        modifiers.setFlag(e.getModifiersEx(), true);
    }

    /** True while the buttons and modifier keys held are those of one of the binding's sets. */
    protected boolean isActive(KeyBinding binding) {
        if (binding == null) {
            return false;
        }
        for (Modifiers set : binding.getModifierSets()) {
            if (modifiers.flagsEqual(set)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- movement

    /**
     * The camera's next transform after deltaT seconds, from the view platform's transform; null when the camera
     * is not to move.
     */
    protected abstract Matrix4dExt computeTransform(Matrix4dExt viewPlatform, double deltaT);

    /** The speed of movement in the view: the camera's distance to what it looks at, per second. */
    protected double getSpeed(Listenable view) {
        Context canvas = view != null ? view.getCamera() : camera;
        // The distance is clamped so the speed never falls to zero or below: a distance of 0 gives
        // 0.001. Without any camera the speed is 1.0.
        return canvas != null ? Math.max(canvas.getDistance(), 1e-3) : 1.0;
    }

    /** The speed as the modifier keys held change it: four times with shift, a quarter with control. */
    protected double adjustSpeed(double speed) {
        // Shift and control together cancel: 4 × 0.25 = 1.
        double adjusted = speed;
        if (modifiers.isShift()) {
            adjusted *= 4.0;
        }
        if (modifiers.isCtrl()) {
            adjusted *= 0.25;
        }
        return adjusted;
    }

    /** True when a drag that starts with the hit moves the camera through this control. */
    protected boolean acceptsDrag(HitInfo info) {
        return false;
    }

    /** Takes a touch of the screen; true when this control used it. */
    protected boolean handleTouch(HitInfo info) {
        return false;
    }

    /** Draws the control's marks over the view; the base draws none and returns false. */
    public boolean paint(Graphics2D g, Attachment2 view, Listenable target) {
        return false;
    }

    // ---------------------------------------------------------------- state

    /** The keys held now, as the subclasses ask about them. */
    protected final class PressedKeys {

        /** True while one of the keys is held. */
        public boolean containsAny(Integer... keyCodes) {
            synchronized (heldKeys) {
                for (Integer keyCode : keyCodes) {
                    if (heldKeys.contains(keyCode)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /** Where the mouse is over the view: its last position, and the point it hovers while it moves over the view. */
    public final class MouseState {

        public Point position = new Point();
        public Optional<Point> hoverPoint = Optional.empty();

        public Point getScreenPosition() {
            // A copy, so callers can't move the stored position.
            return new Point(position);
        }

        /**
         * The position in the view's coordinates from -1 to 1 (x to the right, y upwards, 0 at the centre); null for
         * a view that has no size yet.
         */
        public Vector2dExt getNormalizedPosition() {
            if (viewer == null || viewer.getWidth() <= 0 || viewer.getHeight() <= 0) {
                return null;
            }
            double halfWidth = viewer.getWidth() / 2.0;
            double halfHeight = viewer.getHeight() / 2.0;
            // Example: width 800 and x 600 give (600 − 400) / 400 = 0.5. Height 600 and y 0 give
            // (300 − 0) / 300 = 1, the top edge.
            return new Vector2dExt((position.x - halfWidth) / halfWidth, (halfHeight - position.y) / halfHeight);
        }
    }
}
