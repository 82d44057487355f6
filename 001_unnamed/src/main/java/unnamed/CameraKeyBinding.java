/*
 * Base class for keyboard and mouse camera control. Arrow and keypad keys are bound to direction
 * vectors, and four mouse-button chords select orbit, pan or zoom. computeMotion merges the
 * chord-driven motion from computeOrbit with a keyboard translation whose direction each subclass
 * supplies through computeAxis. The shiftHeld flag, fixed at construction, switches orbiting to
 * SmoothPanTool transforms. The label table is filled in a static block placed before the chord
 * fields, because static initialisers run in textual order and the chords read labels.
 */
package unnamed;

import geometry.EqualityTarget;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Vector2Ext;
import geometry.Vector3Ext;

import annotations.NonNull;
import annotations.Nullable;

import input.modifiers.ModifierChord;
import input.modifiers.ModifierSet;

import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class CameraKeyBinding extends KeyBinding {

    private static final boolean DEBUG = false;

    public static final double SNAP_DISTANCE = 0.5;

    private static final double DEFAULT_SPEED = 1;

    private static final String[] labels;

    // decodes the packed label strings; the second packed part uses another key
    static {
        // Nine slots, matching the label indices 0 to 8 read by the chords and defaultKey.
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001f';
        int base = 40;
        boolean secondPart = false;
        int offset = -1;
        while (true) {
            offset++;
            // offset has just moved past the length character, so each chunk is the chunkLength
            // characters that follow it.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 101;
                    break;
                case 4:
                    key = 58;
                    break;
                case 5:
                    key = 49;
                    break;
                default:
                    key = 95;
                    break;
                }
                // Each character is XOR-ed with base XOR a key that repeats every seven positions,
                // counted from the start of the chunk.
                chars[index] = (char) (chars[index] ^ (base ^ key));
            } while (++index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The character right after a chunk holds the next chunk's length.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // Once the second packed string is used up the table is complete. Otherwise the state
            // is reset to read the second string with its own base and first length.
            if (secondPart)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u001e';
            base = 37;
            secondPart = true;
            offset = -1;
        }
        labels = decoded;
    }

    protected static final Vector3Ext FRONT_AXIS = VectorMath.defaultAxis();

    /**
     * SIDE_AXIS is FRONT_AXIS negated; subclasses bind the two to Page Up and Page Down.
     */
    protected static final Vector3Ext SIDE_AXIS = VectorMath.negated(FRONT_AXIS);

    @NonNull
    public static final ModifierChord perspectiveKey = new ModifierChord(labels[3], new LocalizedString(
                labels[5]), new ModifierSet(InputEvent.BUTTON1_DOWN_MASK));

    /**
     * Ctrl plus left button; hasActiveKey treats this chord and perspectiveKey alike. Adding the
     * masks equals OR-ing them because their bits are distinct.
     */
    @NonNull
    public static final ModifierChord orbitKey = new ModifierChord(labels[0], new LocalizedString(labels[7]),
            new ModifierSet(InputEvent.BUTTON1_DOWN_MASK + InputEvent.CTRL_DOWN_MASK));

    @NonNull
    public static final ModifierChord panKey = new ModifierChord(labels[1], new LocalizedString(labels[6]),
            new ModifierSet(InputEvent.BUTTON3_DOWN_MASK));

    @NonNull
    public static final ModifierChord zoomKey = new ModifierChord(labels[4], new LocalizedString(labels[2]),
            new ModifierSet(InputEvent.BUTTON2_DOWN_MASK));

    @NonNull
    public static List<ModifierChord> allKeys() {
        return CollectionUtil.asList(new ModifierChord[]{perspectiveKey, orbitKey, panKey, zoomKey});
    }
    @NonNull
    public static LocalizedString defaultKey() {
        return new LocalizedString(labels[8]);
    }

    private static final Set<Integer> movementKeyCodes = keyCodes();
    /**
     * Builds a new sorted set of the arrow keys, keypad plus and minus, and the page keys. The
     * TreeSet orders the codes and drops duplicates.
     */
    static Set<Integer> keyCodes() {

        Integer[] codes = {KeyEvent.VK_DOWN,
                KeyEvent.VK_LEFT,
                KeyEvent.VK_RIGHT,
                KeyEvent.VK_UP,

                KeyEvent.VK_ADD,
                KeyEvent.VK_SUBTRACT,

                KeyEvent.VK_PAGE_DOWN,
                KeyEvent.VK_PAGE_UP};
        return new TreeSet<Integer>(CollectionUtil.asList(codes));
    }


    /**
     * Set only by the constructor. It chooses between the smooth and drag paths in computeOrbit
     * and decides whether handleKey swallows SmoothPanTool keys.
     */
    private boolean shiftHeld;


    boolean isShiftHeld() {
        return shiftHeld;
    }

    CameraKeyBinding(AppContext context, boolean shiftHeld) {
        super(context);

        this.shiftHeld = shiftHeld;

        // Main and keypad arrows share one vector per direction, so either key moves the camera
        // the same way.
        bindKey(KeyEvent.VK_UP, Direction.FRONT.forwardVector());
        bindKey(KeyEvent.VK_KP_UP, Direction.FRONT.forwardVector());
        bindKey(KeyEvent.VK_DOWN, Direction.BACK.forwardVector());
        bindKey(KeyEvent.VK_KP_DOWN, Direction.BACK.forwardVector());

        bindKey(KeyEvent.VK_LEFT, Direction.LEFT.sideVector());
        bindKey(KeyEvent.VK_KP_LEFT, Direction.LEFT.sideVector());
        bindKey(KeyEvent.VK_RIGHT, Direction.RIGHT.sideVector());
        bindKey(KeyEvent.VK_KP_RIGHT, Direction.RIGHT.sideVector());


        // Ctrl and Shift get zero vectors, so they are tracked as pressed without adding any
        // translation.
        bindSecondaryKey(KeyEvent.VK_CONTROL, Vector3Ext.zero());
        bindSecondaryKey(KeyEvent.VK_SHIFT, Vector3Ext.zero());

    }


    @Override
    protected Matrix4dExt computeMotion(Matrix4dExt input, double elapsedTime) {

        Matrix4dExt keyboardMotion = computeOrbit(elapsedTime);

        Vector3Ext rollAxis = computeAxis(input);

        // With no chord motion, a zero axis means null is returned for this frame. Otherwise the
        // matrix from ArrayUtil.copy of the view matrix becomes the base for the translation.
        if (keyboardMotion == null) {
            if (rollAxis.lengthSquared() == 0)
                return null;

            keyboardMotion = ArrayUtil.copy(view.getViewMatrix());
        }

        // The axis length becomes adjusted speed times elapsed time; for example, a speed of 2
        // over 0.5 s leaves a unit axis at length 1.
        rollAxis.scale(adjustSpeed(SmoothPanTool.smoothness) * elapsedTime);

        // When the motion matrix has no elements, the eye position is added to the offset.
        if (CollectionUtil.isEmpty(ArrayUtil.elements(keyboardMotion))) {
            Point3dExt eyePosition = new Point3dExt();
            view.getViewVectors(null, eyePosition, null, null);

            rollAxis.add(eyePosition);
        }

        Matrix4dExt rollMatrix = ArrayUtil.identity();
        ArrayUtil.setTranslation(rollMatrix, (EqualityTarget)rollAxis);

        return ArrayUtil.multiply(new Matrix4dExt[]{rollMatrix, keyboardMotion});
    }

    /**
     * Subclasses turn the input transform into the keyboard translation direction. A zero vector
     * combined with no chord motion yields no motion.
     */
    protected abstract Vector3Ext computeAxis(Matrix4dExt input);

    @Override
    public boolean drawOverlay(Graphics2D g2d, ViewType viewType, AppContext context) {
        isShiftHeld();

        return super.drawOverlay(g2d, viewType, context);
    }

    @Override
    protected boolean handleKey(KeyEvent e) {

        int keyCode = e.getKeyCode();

        // In Shift mode, SmoothPanTool's keys are consumed here before the bound-key check.
        if ((isShiftHeld() && SmoothPanTool.handledKeys.contains(keyCode)))
            return true;


        if (super.isBound(keyCode))
            return true;

        return super.handleKey(e);
    }

    @Nullable
    protected final Matrix4dExt computeOrbit(double elapsedTime) {
        // Shift mode needs the perspective or orbit chord. SmoothPanTool then builds the transform
        // about getAnchor() at the adjusted speed.
        if (isShiftHeld()) {
            if (!hasActiveKey())
                return null;

            double speed = adjustSpeed(speedOf(context));
            return SmoothPanTool.buildSmoothTransform(view, pointer, getAnchor(), speed);
        }

        return computeDragMotion(elapsedTime, currentTransform);
    }

    @Nullable
    private Matrix4dExt computeDragMotion(double elapsedTime, Matrix4dExt input) {

        // Chords are checked in priority order: perspective or orbit, then pan, then zoom. Only
        // the first held chord acts.
        if (hasActiveKey()) {

            SmoothMode smothMode = SmoothPanTool.getMode();
            Vector2Ext deltaVector = SmoothPanTool.computeDelta(view, pointer, smothMode);
            if (deltaVector == null)
                return null;

            return computeRotation(elapsedTime, input, smothMode, deltaVector, view.getPivotPoint(null));
        }

        if (isChordHeld(panKey))
            return computeTranslation(elapsedTime, input, pointer.getDelta());

        if (isChordHeld(zoomKey))
            return computeZoom(elapsedTime);

        return null;
    }

    private boolean hasActiveKey() {
        return isChordHeld(perspectiveKey) || isChordHeld(orbitKey);
    }

    private Matrix4dExt computeRotation(double elapsedTime, Matrix4dExt input, SmoothMode smoothMode,
            Vector2Ext deltaVector, Point3dExt mSlicePoint) {

        int viewIndex = AppContext.getViewIndex();
        double speed;
        // In MANUAL mode with a view index other than 0, the raw speed is used without time
        // scaling and the given input is kept. Every other case uses adjusted speed times elapsed
        // time and rotates from the view matrix; a factor of 4 over 0.25 s scales the delta by 1.
        if (smoothMode == SmoothMode.MANUAL) {
            speed = speedOf(context);
            if (viewIndex == 0) {
                double factor = adjustSpeed(speedOf(context));
                input = view.getViewMatrix();
                speed = factor * elapsedTime;
            }
        }
        else {
            double factor = adjustSpeed(speedOf(context));
            input = view.getViewMatrix();
            speed = factor * elapsedTime;
        }

        deltaVector.scale(speed);
        return Context.orbit(input, deltaVector, mSlicePoint);
    }

    private Matrix4dExt computeTranslation(double deltaTime, Matrix4dExt input, Vector2Ext kcParameters) {
        // Converts the pixel delta to world units as tan(fieldOfView / pixelWidth) times distance.
        // With a field of view of 1, a width of 1000 and a distance of 10, each pixel moves about
        // 0.01 units.
        final double mScreenToWorldSetDepth = view.getDistance();
        Vector2Ext secondXY = VectorMath.scaled(kcParameters, Math.tan(view.getFieldOfView()
                / view.getPixelWidth())
                * mScreenToWorldSetDepth);
        return Context.pan(input, secondXY.getX(), secondXY.getY(), false);
    }

    private Matrix4dExt computeZoom(double elapsedTime) {

        // Speed times elapsed time gives the number of zoom steps wanted this frame.
        double desiredZoomStepCount = adjustSpeed(speedOf(context)) * elapsedTime;

        Matrix4dExt smoothTransform = SmoothPanTool.buildSmoothTransform(view, pointer, getAnchor(), desiredZoomStepCount);
        Point3dExt fulcrum = context.getFulcrum();
        Matrix4dExt regularTransform = ArrayUtil.identity();

        // The fallback result is a pure translation to the fulcrum. When SmoothPanTool returns a
        // transform, it is combined with that translation, which comes first in the array.
        regularTransform.setTranslation(fulcrum.toVector());

        return (smoothTransform == null) ? regularTransform : ArrayUtil.multiply(new Matrix4dExt[]{
                regularTransform, smoothTransform});
    }


    @Override
    protected boolean handleHold(KeyAction hc) {
        if (isChordHeld(perspectiveKey)
                || isChordHeld(orbitKey)
                || isChordHeld(panKey)
                || isChordHeld(zoomKey)) {
            return true;
        }
        return false;
    }

    public static int getZoomFactor() {
        // Truncates toward zero, so the stored 5.0 reads back as 5.
        return (int) zoomFactor;
    }

    public static void setZoomFactor(int setZoomFactor) {
        zoomFactor = setZoomFactor;
    }

    static double zoomFactor = 5.0;
}
