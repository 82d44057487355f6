package unnamed;

/**
 * The state of the shape editor that is open: its transform mode, the label of the measurement it shows, and
 * whether extensions and the first handle are drawn. At most one editor is open at a time.
 */
public class Editor {

    /**
     * volatile so a change of the open editor made on one thread is seen by the others.
     */
    private static volatile Editor instance;

    /** the open editor, null when none is open */
    public static Editor getInstance() {
        return instance;
    }

    /** makes the editor the open one; null closes it */
    public static void setInstance(Editor editor) {
        instance = editor;
    }

    /** how the edited shape is transformed */
    public TransformMode mode = TransformMode.DEFAULT;
    /** the input event the measurement started from the editor was begun with */
    public KeyAction label;
    /** whether the extension lines of the shape are drawn */
    public boolean drawExtension;
    /**
     * The first handle is drawn until this is turned off.
     */
    private boolean firstEnabled = true;

    public boolean isFirstEnabled() {
        return firstEnabled;
    }

    public void setFirstEnabled(boolean enabled) {
        this.firstEnabled = enabled;
    }

    /**
     * Adds the dimension that measuring keeps (from its start point to its end point, in the world) to the group of
     * a shape drawn in its own coordinates, as a line in the colour, named and shaded as the shape's lines; toLocal
     * takes the world points into the shape's coordinates. Nothing is added while no measurement has both points.
     */
    public static void drawCachedDimensions(org.jogamp.java3d.BranchGroup group, Context context, boolean includeLine,
            boolean includeMarks, String tag, java.awt.Color color, geometry.Transform toLocal, Geometry2 geometry) {
        MeasureTool measure = MeasureTool.getInstance();
        if (group == null || measure == null || !measure.active || measure.startPoint == null
                || measure.endPoint == null) {
            return;
        }
        // New points, so the transform below changes them and not the measurement's own points.
        geometry.Point3dExt start = new geometry.Point3dExt(measure.startPoint);
        geometry.Point3dExt end = new geometry.Point3dExt(measure.endPoint);
        // Without toLocal the world points are drawn as they are.
        if (toLocal != null) {
            toLocal.transform(start);
            toLocal.transform(end);
        }
        // Without a colour the line takes the measure tool's line colour.
        org.jogamp.java3d.Shape3D line = LineDrawer.createLine(start.x, start.y, start.z, end.x, end.y, end.z,
                color != null ? color : MeasureTool.lineColor, "", false, 1.0f, true, context, includeLine,
                includeMarks, tag);
        // createLine may give null; then the group is left unchanged.
        if (line != null) {
            group.addChild(line);
        }
    }
}
