package unnamed;

import annotations.Nullable2;
import geometry.Color3f2;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Measuring state shared by the editor, and drawing of the measured angle and length labels.
 */
public class MeasureTool {
    public static final Color3f2 pointStyle = Palette.redVector;
    public static final Color3f2 lineStyle = Palette.blueVector;
    public static final Color3f2 arcStyle = Palette.greenVector;
    public static final Color3f2 textStyle = Palette.redVector;
    public static final Color3f2 labelStyle = Palette.greenVector;
    public static final Color3f2 dimStyle = Palette.blueVector;
    public static final Color lineColor = Palette.redColor;
    public static final Color fillColor = Palette.blueColor;
    public static final Color textColor = Palette.greenColor;
    public static final Color3f2 hoverStyle = Palette.redVector;
    public static final Color3f2 hoverLineStyle = Palette.greenVector;
    public static final Color3f2 hoverDimStyle = Palette.blueVector;
    public static final Color hoverLineColor = Palette.redColor;
    public static final Color hoverFillColor = Palette.greenColor;
    public static final Color hoverTextColor = Palette.blueColor;
    public static AbstractEditTool primaryMeasurer = new AxisGizmo();
    public static AbstractEditTool secondaryMeasurer = new AxisWidget();
    private Projector clip = null;

    public MeasureTool() {
    }

    /**
     * @return the clipping boundary used during measuring
     */
    public Projector getClip() {
        return clip;
    }

    /**
     * @param clip the clipping boundary to copy
     */
    public void setClip(Projector clip) {
        this.clip = new Projector(clip);
    }

    /**
     * Scale factor taken from the edit tool when measuring starts.
     */
    public float scale = 0.0F;

    /**
     * Measurement label; when set it is expected to be a {@code String}.
     */
    public Object label = null;

    @Nullable2
    private ToolContext context = new ToolContext();

    /**
     * @return the tool context, may be {@code null}
     */
    public ToolContext getContext() {
        return context;
    }

    /**
     * Whether measuring has been started.
     */
    public boolean active = false;

    public TransformMode mode = TransformMode.DEFAULT;
    /**
     * Start position of the measurement.
     */
    public Point3dExt startPoint = null;
    /**
     * End position of the measurement.
     */
    public Point3dExt endPoint = null;
    /**
     * The measured dimension line.
     */
    public Vector3Ext dimensionLine = null;
    /**
     * The measured arc.
     */
    public Vector3Ext arcLine = null;
    /**
     * The measured angle; zero if none is set.
     */
    public double arcAngle = 0.0;
    private static final MeasureTool instance = new MeasureTool();

    /**
     * @return the transformation matrix of the context, or {@code null}
     */
    public Matrix4dExt getRenderTransform() {
        return context != null ? context.getTransform() : null;
    }

    /**
     * @param renderTransform the transformation matrix to set on the context
     */
    public void setRenderTransform(Matrix4dExt renderTransform) {
        if (context != null) {
            context.setTransform(renderTransform);
        }
    }

    /**
     * @return the shared instance
     */
    public static MeasureTool getInstance() {
        return instance;
    }

    /**
     * Resets all the values to their initial defaults.
     */
    public void reset() {
        this.clip = null;
        this.matrix = null;
        this.scale = 0.0F;
        this.label = null;
        this.context = new ToolContext();
        this.active = false;
        this.mode = TransformMode.DEFAULT;
        this.startPoint = null;
        this.endPoint = null;
        this.dimensionLine = null;
        this.arcLine = null;
        this.arcAngle = 0.0D;

    }

    /**
     * Starts measuring with the specified transformation {@code mode}. Nothing happens if measuring is already
     * active or {@code model} is {@code null}.
     *
     * @param mode  The {@link TransformMode} to use.
     * @param tool  The tool used for the selection
     * @param model The model the measuring operates on
     * @param tab   The key action holding the options
     * @return {@code true} if measuring was started with a tool; {@code false} otherwise, also when {@code tool}
     * is {@code null} (measuring is then still marked active)
     */
    public boolean start(TransformMode mode, AbstractEditTool tool, ActiveModel model, KeyAction tab) {
        if (!this.active && model != null) {
            this.mode = mode;
            Projector3 modelFrame = model.getProjection();
            this.setClip(modelFrame != null ? new Projector(modelFrame.getTransform(false)) : null);
            if (context != null) {
                context.setMode(mode);
                context.setOptions(tab);
                context.setTransform((Matrix4dExt) null);
                context.setLegacyConfig(model.getConfig());
            }
            this.active = true;
            if (tool == null) {
                return false;
            }
            this.setClip(tool.getSelection());
            this.scale = tool.weightOf(tab.context != null ? tab.context.getContext() : null);
            this.matrix = model.getProjection();
            this.startPoint = null;
            this.endPoint = null;
            this.dimensionLine = null;
            this.arcLine = null;
            this.arcAngle = 0.0D;
            return true;
        }

        return false;
    } // start

    /**
     * Sets the tool context.
     *
     * @param context The context to set.
     */
    public void setContext(ToolContext context) {
        this.context = context;
    }

    /**
     * Draws the measured geometry and its labels.
     *
     * @param ctx The draw context
     * @param g2  The Graphics2D renderer
     */
    public void draw(Context ctx, Graphics2D g2) {
        String mode = TransformMode.current();
        Matrix4dExt matrix = this.getRenderTransform();
        // nothing to draw without a transform or a clip
        if (matrix == null || this.clip == null) return;
        String label = (this.label != null) ? (String) this.label : "";
        Color lineColor = Color.WHITE;
        // pick the line color from the label
        if (label.equals(lookupKeys[4]) || label.equals(lookupKeys[1])) {
            lineColor = (mode != null) ? MeasureTool.lineColor : textColor;
        } else if (label.equals(lookupKeys[6]) || label.equals(lookupKeys[5])) {
            lineColor = (mode != null) ? fillColor : textColor;
        } else if (label.equals(lookupKeys[0]) || label.equals(lookupKeys[2])) {
            lineColor = textColor;
        }
        Point3fExt base = this.clip.getOrigin(); // base point
        if (this.startPoint == null) return; // exit draw
        Point3dExt origin = new Point3dExt(base);
        Point3dExt start = new Point3dExt(this.startPoint); // start point
        Point3dExt end = new Point3dExt(start); // current endpoint
        matrix.transform(end);
        // convert geometry to screen/2D point
        Point3dExt o = Projector3.projectPoint(origin, this.matrix); // origin
        Point3dExt s = Projector3.projectPoint(start, this.matrix); // start point
        Point3dExt e = Projector3.projectPoint(end, this.matrix); // endpoint
        Point3dExt center = VectorMath.midpoint(start, end); // center/midpoint between start and endpoint
        Point3dExt c = Projector3.projectPoint(new Point3dExt(center), this.matrix); // center/midpoint
        if (this.arcLine != null) {
            // draw arc line
            GeometryUtil.drawAngleMarker(o, s, e, (float) Math.abs(this.arcAngle), lineColor, ctx, g2);
            // draw arc angle
            GeometryUtil.drawLabel(c, CollectionUtil.formatNumber(this.arcAngle, 2), true, true,
                    Palette.darkGrayColor, Palette.lightGrayColor, 0, 0, 5, null, ctx, g2, true);
            if (mode != null) {
                return;
            }
        }
        // draw dimension line
        if (this.dimensionLine != null) {
            String d = CollectionUtil.formatVector(clip.projectX(this.dimensionLine.x, this.dimensionLine.y, this.dimensionLine.z),
                    clip.projectY(this.dimensionLine.x, this.dimensionLine.y, this.dimensionLine.z),
                    clip.projectZ(this.dimensionLine.x, this.dimensionLine.y, this.dimensionLine.z), lookupKeys[3], Formatter.LENGTH.getLabel());
            // draw line
            GeometryUtil.drawDimensionLine(s.x, s.y, s.z, e.x, e.y, e.z, false, true, 0.0D, true,
                    true, Palette.whiteColor, Palette.whiteColor, null, null, null, null, ctx, g2);
            // draw label center between dimension line
            GeometryUtil.drawLabel(c, d, true, true,
                    Palette.darkGrayColor, Palette.lightGrayColor, 0, 0, 5, null, ctx, g2, true);
        }
        return;
    } // draw

    /**
     * Draws the angle between the vectors from {@code p1} to {@code p2} and from {@code p1} to {@code p3}, with
     * arms of the given radius, and labels it. Nothing is drawn if a point is {@code null} or a vector cannot be
     * built.
     *
     * @param p1     The anchor coordinates
     * @param p2     The first end coordinates
     * @param p3     The second end coordinates
     * @param radius The radius of the angle
     * @param line   The color used for line geometry
     * @param matrix The projection used for the points
     * @param ctx    The panel context used for drawing geometry
     * @param g2     The graphics object
     */
    public static void drawAngle(Point3dExt p1, Point3dExt p2, Point3dExt p3, double radius, Color
            line, Projector3 matrix, Context ctx, Graphics2D g2) {
        if (p1 == null || p2 == null || p3 == null) return;
        // vectors
        Vector3Ext v1 = VectorMath.vectorBetween(p1, p2); // vector 1
        if (v1 == null) return;
        Vector3Ext v2 = VectorMath.vectorBetween(p1, p3); // vector 2
        if (v2 == null) return;
        //angle
        double angle = ArrayUtil.angleBetween(v1, v2);
        // end coordinates
        Point3dExt a1 = VectorMath.offsetPoint(p1, v1, radius);
        Point3dExt a2 = VectorMath.offsetPoint(p1, v2, radius);
        // convert geometry to screen/2D point
        Point3dExt o = Projector3.projectPoint(p1.x, p1.y, p1.z, matrix); // origin
        Point3dExt s = Projector3.projectPoint(a1.x, a1.y, a1.z, matrix); // start point
        Point3dExt e = Projector3.projectPoint(a2.x, a2.y, a2.z, matrix); // endpoint
        // draw line geometry
        GeometryUtil.drawAngleMarker(o, s, e, (float) Math.abs(angle), line, ctx, g2);
        // draw arc angle
        String value = CollectionUtil.formatNumber(angle, 2); // label
        Point3dExt center = VectorMath.midpoint(a1, a2); // center/midpoint between start and endpoint
        Point3dExt c = Projector3.projectPoint(center.x, center.y, center.z, matrix); // center/midpoint
        // draw label
        GeometryUtil.drawLabel(c, value, true, true,
                Palette.darkGrayColor, Palette.lightGrayColor, 0, 0, 5, null, ctx, g2, true);

        return;
    } // drawAngle

    /**
     * The projection for drawn points
     */
    public Projector3 matrix = null;

    /**
     * @return the legacy configuration of the tool context, or {@code null}
     */
    @Nullable2
    public ConfigMap getLegacyConfig() {
        return getContext() == null ? null : getContext().legacyConfig;
    }

    private static final String[] lookupKeys;

    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int chunkLength = 6;
        int key = 98;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 73;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < data.length()) {
                chunkLength = data.charAt(pos);
            } else if (lastPart) {
                break;
            } else {
                // the second block uses its own key
                lastPart = true;
                data = "";
                chunkLength = 6;
                key = 52;
                pos = -1;
            }
        }
        lookupKeys = decoded;
    }
}
