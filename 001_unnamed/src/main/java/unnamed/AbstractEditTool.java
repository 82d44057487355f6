/*
 * Base for interactive 3D edit tools: it turns a picked point on an active model into a placement
 * frame (a Projector) with a screen-scaled handle weight, builds translate or rotate gizmo scene
 * groups around that frame, and pushes computed transform matrices back onto the model. Each
 * instance keeps one shared selection Projector and a per-Context weight map; setWeight writes
 * both during buildSelection, and weightOf reads the weight back when gizmos or handles are built.
 * The static entry points applyTool and applyHit look up the current application context, the
 * MeasureTool singleton and the app's edit tool, call notifyTool to start the measure tool, and
 * then have the tool compute a result or create a handle. Subclasses supply createHandle and
 * applyEdit and may override computeResult, which returns null here.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;
import annotations.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple3d;

/**
 * The Class AbstractEditTool.
 */
public abstract class AbstractEditTool {

    public AbstractEditTool() {
    }

    /**
     * Visibility flags for the point, line and face parts, all true by default and again after
     * resetFlags.
     */
    protected boolean showPoints = true;
    protected boolean showLines = true;
    protected boolean showFaces = true;

    public void resetFlags() {
        showPoints = true;
        showLines = true;
        showFaces = true;
    }

    public void setShowPoints(boolean showPoints) {
        this.showPoints = showPoints;
    }

    public void setShowLines(boolean showLines) {
        this.showLines = showLines;
    }

    public void setShowFaces(boolean showFaces) {
        this.showFaces = showFaces;
    }
    protected static final float lineWidth = 3f;
    /**
     * DEG_TO_RAD converts degrees to radians, and cosTolerance is the cosine of one degree, about
     * 0.99985.
     */
    protected static final double DEG_TO_RAD = Math.PI / 180.;
    protected static final double cosTolerance = Math.cos(DEG_TO_RAD);
    /**
     * Shared selection frame: setWeight passes each projector built by buildSelection to its set
     * method, and getSelection returns this same object.
     */
    private Projector selection = new Projector();
    /**
     * Handle weight per view context, filled by setWeight; a context with no entry falls back to
     * Tolerances.defaultWeight.
     */
    private Map<Context, Float> weights = new HashMap<>();

    public Projector getSelection() {
        return selection;
    }

    /**
     * The containsKey check means a context that was never given a weight gets the default value
     * rather than a null from the map.
     */
    public float weightOf(Context context) {
        if (weights.containsKey(context)) {
            return weights.get(context);
        }
        return (float) Tolerances.defaultWeight;
    }

    /**
     * The shared selection is always updated, but the weight is recorded only for a non-null
     * context, so with a null context the weights map stays unchanged.
     */
    public void setWeight(Projector projector, float weight, Context context) {
        selection.set(projector);
        if (context != null) {
            weights.put(context, weight);
        }
    }

    /**
     * Returns null when the model is missing, inactive or not editable in this mode and context,
     * or when no MeasureTool instance exists, which is logged at debug level with the third entry
     * of the name table; otherwise the result is a new frame moved to the pick point and
     * registered through setWeight.
     */
    public Projector buildSelection(ActiveModel active, Point2 pickPoint, Context context, TransformMode mode) {
        if (active == null) {
            return null;
        }
        if (!active.isActive()) {
            return null;
        }
        if (!active.canEdit(mode, context)) {
            return null;
        }
        if (MeasureTool.getInstance() == null) {
            Logging.LOG.debug(lookupNames[2]);
            return null;
        }
        Projector projector = null;
        double displaySize;
        // Weight is 0.3 of the smaller viewport dimension divided by the view's size at the
        // projected pick point; for example an 800x600 view with sizeAt giving 2.0 yields
        // 0.3*600/2.0 = 90.
        displaySize = scaledPixelSize(active.getProjection().apply(pickPoint.getPosition()), context, 0.3);
        // Without a frame in this context the binding is created from the model's projection; with
        // one, the model's placement is used, and an unplaced model falls back to
        // Projector.DEFAULT, so projector is never null below.
        if (!active.hasFrame(context)) {
            projector = SelectionManager.createBinding(active.getProjection());
        } else {
            Projector frame = placementFrame(active);
            if (frame == null) {
                frame = Projector.DEFAULT;
            }
            projector = new Projector(frame);
        }
        // The position is cast to Tuple3d, so getPosition must return a Tuple3d subtype here.
        projector.setPosition((Tuple3d) pickPoint.getPosition());
        setWeight(projector, (float) displaySize, context);
        return projector;
    }

    /** The frame of the object's placement; null for an object that is not placed. */
    private static Projector placementFrame(ActiveModel active) {
        geometry.Transform placement = active.getPlacement();
        return placement != null ? new Projector(new org.jogamp.vecmath.Matrix4d(placement)) : null;
    }

    /**
     * Multiplies the smaller of the two pixel dimensions by coef and divides by the size the
     * context reports at the given depth; when width equals height the width branch is taken. A
     * zero sizeAt gives infinity or NaN from double division, not an exception.
     */
    private double scaledPixelSize(Point3dExt depth, Context context, double coef) {
        double width = context.getPixelWidth();
        double height = context.getPixelHeight();
        double size = 0;
        if (width > height) {
            size = coef * height / context.sizeAt(depth, null);
        } else {
            size = coef * width / context.sizeAt(depth, null);
        }
        return size;
    }

    /**
     * Uses the model's anchor as the pick point and returns null when the model is missing, not
     * editable, has no anchor, or buildSelection yields nothing; otherwise it delegates to
     * createGroupFor with the freshly built frame, which checks canEdit again.
     */
    public BranchGroup createGroup(ActiveModel active, Context context, TransformMode mode, Object source) {
        Point3fExt depth;
        if (active == null) {
            return null;
        }
        if (!active.canEdit(mode, context)) {
            return null;
        }
        depth = active.getAnchor();
        if (depth == null) {
            return null;
        }
        Projector local = buildSelection(active, new Point3dExt(depth), context, mode);
        if (local == null) {
            return null;
        }
        return createGroupFor(active, local, context, mode, source);
    }

    /**
     * Reads per-part visibility from the model (part 0 point, 1 line, 2 face), then builds an
     * AxisGizmo for TRANSLATE or an AxisWidget for ROTATE with the weight stored for this context,
     * attaching the model as the group's user data; any other mode returns null.
     */
    public BranchGroup createGroupFor(@NonNull ActiveModel active, @NonNull Projector local, Context context, TransformMode mode, Object source) {
        if (!active.canEdit(mode, context)) {
            return null;
        }

        BranchGroup group = null;
        boolean showPoint = active.showsPart(mode, 0, context);
        boolean showLine = active.showsPart(mode, 1, context);
        boolean showFace = active.showsPart(mode, 2, context);
        switch (mode) {
            case TRANSLATE: {
                // c = cos(10°), about 0.985, is the threshold handed to isAligned for each of the
                // three local axes.
                double c = Math.cos(VectorMath.toRadians(10.0));
                // Each axis is paired with one flag: X clears the point part, Y the line part and
                // Z the face part.
                Vector3Ext vz = context.getViewDirection();
                // hide the parts whose axis is aligned with the view direction
                if (VectorMath.isAligned(vz, local.getAxisX(), c, true)) {
                    showPoint = false;
                }
                if (VectorMath.isAligned(vz, local.getAxisY(), c, true)) {
                    showLine = false;
                }
                if (VectorMath.isAligned(vz, local.getAxisZ(), c, true)) {
                    showFace = false;
                }
                group = AxisGizmo.buildAxes(local, weightOf(context), MeasureTool.pointStyle, MeasureTool.lineStyle, MeasureTool.arcStyle,
                        showPoint, showLine, showFace, false, false, false, source, context);
                group.setUserData(active);
                break;
            }
            case ROTATE: {

                // Rotation keeps the model's part flags exactly as read, with no view-direction
                // hiding.
                group = AxisWidget.buildAxes(local, weightOf(context), MeasureTool.pointStyle, MeasureTool.lineStyle, MeasureTool.arcStyle,
                        showPoint, showLine, showFace, source, context);
                group.setUserData(active);
                break;
            }
            default:
                break;
        }
        return group;
    }

    /**
     * Subclass hook that builds a pick handle from a frame, a matrix and a weight; applyHit passes
     * the same point as both pick and drag point.
     */
    public abstract PickResult3 createHandle(Projector local, Projector3 matrix, float weight,
            Context context, Point22 pickPoint, Point22 dragPoint,
            boolean showPoint, boolean showLine, boolean showFace);

    public abstract void applyEdit(ActiveModel active, Vector3Ext translation, double weight, MeasureTool ac);

    /**
     * Applies the specified tool.
     *
     * @param active the active model
     * @param tool the tool
     * @param context the context
     * @param x1 the x1
     * @param y1 the y1
     * @param x2 the x2
     * @param y2 the y2
     */
    public static void applyTool(ActiveModel active, String tool, Context context, int x1, int y1, int x2, int y2) {
        // Returns silently when the model, the application context or the MeasureTool is absent.
        if (active == null) {
            return;
        }
        AppContext3 app = AppContext3.current();
        if (app == null) {
            return;
        }
        MeasureTool ac = MeasureTool.getInstance();
        if (ac == null) {
            return;
        }
        DimensionOverlay overlay = DimensionOverlay.getInstance();
        TransformMode mode = overlay.mode;
        // p1 holds (x2,y2) and p2 holds (x1,y1); computeResult receives p2 as corner0 and p1 as
        // corner1, so the corners reach it in x1,y1 then x2,y2 order.
        Point22 p1 = new Point22(x2, y2);
        Point22 p2 = new Point22(x1, y1);
        boolean showPoint = active.showsPart(mode, 0, context);
        boolean showLine = active.showsPart(mode, 1, context);
        boolean showFace = active.showsPart(mode, 2, context);
        // Only three names from the static table, entries 4, 3 and 0, are accepted; the part flags
        // above are read before this check, so those showsPart calls run even for a rejected tool.
        if (!tool.equals(lookupNames[4]) && !tool.equals(lookupNames[3]) && !tool.equals(lookupNames[0])) {
            return;
        }
        AbstractEditTool editTool = app.getEditTool();
        if (editTool != null) {
            // The measure tool is started with the overlay's mode and label before the result is
            // computed.
            editTool.notifyTool(active, mode, overlay.label);
            Matrix4dExt r = editTool.computeResult(ac, context, p2, p1, showPoint, showLine, showFace);
            if (r != null) {
                // once is false here, so the model is transformed without fireChanged.
                applyResult(active, r, false);
            }

        }
    }

    /**
     * Applies r to the model with the MeasureTool's current context; fireChanged is called only
     * when once is true, and a null matrix, a null model or a missing MeasureTool makes the call a
     * no-op.
     */
    public static void applyResult(ActiveModel active, Matrix4dExt r, boolean once) {
        if (r == null) {
            return;
        }
        if (active == null) {
            return;
        }
        MeasureTool ac = MeasureTool.getInstance();
        if (ac == null) {
            return;
        }
        active.applyTransform(ac.getContext(), r);
        if (once) {
            active.fireChanged();
        }
    }

    /**
     * Unlike applyResult, stores r in the model's own tool context, makes that the MeasureTool's
     * context, and then applies the identity matrix. setContext must come before the
     * applyTransform call, because that call reads ac.getContext().
     */
    public static void commitResult(ActiveModel active, Matrix4dExt r, boolean once) {
        if (r == null) {
            return;
        }
        if (active == null) {
            return;
        }
        MeasureTool ac = MeasureTool.getInstance();
        if (ac == null) {
            return;
        }
        ToolContext tool = active.getToolContext();
        tool.setTransform(r);
        ac.setContext(tool);
        active.applyTransform(ac.getContext(), ArrayUtil.identity());
        if (once) {
            active.fireChanged();
        }
    }

    /**
     * Notify tool.
     *
     * @param active the active
     * @param xformMode the xform mode
     * @param hc the key action
     */
    public void notifyTool(ActiveModel active, TransformMode xformMode, KeyAction hc) {
        // Does nothing without an application context or a MeasureTool; otherwise it starts the
        // measure tool with the mode, this tool, the model and the key action.
        AppContext3 app = AppContext3.current();
        if (app == null) {
            return;
        }
        MeasureTool ac = MeasureTool.getInstance();
        if (ac == null) {
            return;
        }
        ac.start(xformMode, this, active, hc);
    }

    /**
     * Compute result.
     *
     * @param ac the measure tool
     * @param context the context
     * @param corner0 the corner0
     * @param corner1 the corner1
     * @param showPoint the show point
     * @param showLine the show line
     * @param showFace the show face
     * @return the matrix 4d ext
     */
    public Matrix4dExt computeResult(MeasureTool ac, Context context, Point22 corner0, Point22 corner1,
            boolean showPoint, boolean showLine, boolean showFace) {
        // Base version returns null, which applyTool treats as nothing to apply.
        return null;
    }
    /**
     * Assigned from the second entry of the name table in the static initializer.
     */
    private static final String defaultLabel;

    /**
     * Needs an application context, a MeasureTool, an edit tool and a Context reached through
     * hc.source, and stops when any is missing. It then starts the tool with the overlay's static
     * mode and builds a handle at (hc.x, hc.y) from the measure tool's clip and matrix and the
     * weight stored for that context. On success it copies the handle's label to the measure tool
     * and repaints the view.
     */
    public static void applyHit(@NonNull ActiveModel active, @NonNull KeyAction hc) {
        AppContext3 app = AppContext3.current();
        if (app == null) {
            return;
        }
        MeasureTool ac = MeasureTool.getInstance();
        if (ac == null) {
            return;
        }
        AbstractEditTool editTool = app.getEditTool();
        if (editTool == null) {
            return;
        }
        // A key action with no source, or a source with no context, ends the call here.
        Context cx = hc.source != null ? hc.source.getContext() : null;
        if (cx == null) {
            return;
        }
        Point22 corner = new Point22(hc.x, hc.y);
        // notifyTool runs before getClip, so the clip is read after the measure tool has been
        // started.
        editTool.notifyTool(active, DimensionOverlay.getMode(), hc);
        Projector clip = ac.getClip();
        boolean showPoint = active.showsPart(DimensionOverlay.getMode(), 0, cx);
        boolean showLine = active.showsPart(DimensionOverlay.getMode(), 1, cx);
        boolean showFace = active.showsPart(DimensionOverlay.getMode(), 2, cx);
        PickResult3 handle = editTool.createHandle(clip, ac.matrix, editTool.weightOf(cx),
                cx, corner, corner, showPoint, showLine, showFace);
        if (handle != null) {
            ac.label = handle.getLabel();
            cx.getView().repaint();
        }
    }
    /**
     * Five-slot name table filled by the static initializer: entries 0, 3 and 4 are the tool names
     * applyTool accepts, 2 is logged by buildSelection, and 1 becomes defaultLabel.
     */
    private static final String[] lookupNames;

    static {
        // Reads length-prefixed chunks from a packed string and stores each transformed chunk,
        // interned, in the next slot. After each chunk, the char at the new offset gives the next
        // chunk's length; for example a chunk of 5 at offset 0 covers chars 0 to 4, the char at 5
        // is the next length, and offset++ moves the next chunk to start at 6.
        String[] names = new String[5];
        int index = 0;
        String lookup = "";
        int limit = lookup.length();
        int chunkSize = 5;
        int offset = -1;
        // the first table is read with phase -1, the second one with phase 0
        int phase = -1;

        while (true) {
            offset++;
            char[] chars = lookup.substring(offset, offset + chunkSize).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the position i, and each char is XORed with
                // 76 ^ mask.
                switch (i % 7) {
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 69;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 116;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (76 ^ mask));
                i++;
            } while (i < chars.length);
            names[index++] = new String(chars).intern();
            offset += chunkSize;
            if (offset < limit) {
                chunkSize = lookup.charAt(offset);
                continue;
            }
            if (phase == 0) {
                break;
            }
            // After the first string is used up, reading restarts on a second string with a first
            // chunk of 9.
            lookup = "";
            limit = lookup.length();
            chunkSize = 9;
            offset = -1;
            phase = 0;
        }
        // defaultLabel can be assigned only here, after the table exists, because it is a static
        // final without an initializer.
        lookupNames = names;
        defaultLabel = lookupNames[1];
    }

}
