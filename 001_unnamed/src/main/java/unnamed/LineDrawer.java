package unnamed;

import java.awt.Color;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.PointArray;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Draws the lines of the overlays (dimensions, box edges, outlines) as Java3D shapes: a coloured
 * line, optionally with marks at its points, named after its part. Also reads the attribute strings
 * of the drawn items.
 */
public final class LineDrawer {

    /**
     * Point size, in pixels, of the marks drawn at a line's points.
     */
    private static final float MARK_SIZE = 5.0f;

    private LineDrawer() {
    }

    /**
     * The line from (x1, y1, z1) to (x2, y2, z2) as a shape, or null when neither the line nor its
     * marks are included.
     *
     * @param name         part name, prefixed with prefix when that is not null
     * @param pickable     whether picking finds the shape
     * @param width        line width in pixels, 0 for the default
     * @param antialiased  whether the line is smoothed
     * @param context      the view the line is drawn in
     * @param includeLine  whether the segment is drawn
     * @param includeMarks whether its end points are marked
     */
    public static Shape3D createLine(double x1, double y1, double z1, double x2, double y2, double z2, Color color,
            String name, boolean pickable, float width, boolean antialiased, Context context, boolean includeLine,
            boolean includeMarks, String prefix) {
        return createShape(new Point3d[] { new Point3d(x1, y1, z1), new Point3d(x2, y2, z2) }, false, color, name,
                pickable, width, antialiased, includeLine, includeMarks, prefix);
    }

    /** As {@link #createLine(double, double, double, double, double, double, Color, String, boolean, float, boolean,
     * Context, boolean, boolean, String)}, for a line drawn in a render context. */
    public static Shape3D createLine(double x1, double y1, double z1, double x2, double y2, double z2, Color color,
            String name, boolean pickable, float width, boolean antialiased, RenderContext context, boolean includeLine,
            boolean includeMarks, String prefix) {
        return createShape(new Point3d[] { new Point3d(x1, y1, z1), new Point3d(x2, y2, z2) }, false, color, name,
                pickable, width, antialiased, includeLine, includeMarks, prefix);
    }

    /** Creates the line (see createLine) and adds it to group when there is one. */
    public static Shape3D drawLine(Group group, double x1, double y1, double z1, double x2, double y2, double z2,
            Color color, String name, boolean pickable, float width, boolean antialiased, Context context,
            boolean includeLine, boolean includeMarks, String prefix) {
        Shape3D shape = createLine(x1, y1, z1, x2, y2, z2, color, name, pickable, width, antialiased, context,
                includeLine, includeMarks, prefix);
        // group must not be null when a shape is created. When neither the line nor its marks are
        // included, nothing is added.
        if (shape != null) {
            group.addChild(shape);
        }
        return shape;
    }

    /**
     * Draws the line through points (Tuple3d or Tuple3f), closed back to the first point when closed,
     * into group; returns the shape, or null when there is nothing to draw.
     */
    public static Shape3D drawPolyline(Group group, List<?> points, Color color, String name, boolean pickable,
            boolean closed, Context context, boolean includeLine, boolean includeMarks, String prefix) {
        // Fewer than two points cannot make a line, so nothing is drawn.
        if (points == null || points.size() < 2) {
            return null;
        }
        Point3d[] p = toPoints(points);
        Shape3D shape = createShape(p, closed, color, name, pickable, 0.0f, true, includeLine, includeMarks, prefix);
        if (shape != null) {
            group.addChild(shape);
        }
        return shape;
    }

    /**
     * As {@link #drawPolyline(Group, List, Color, String, boolean, boolean, Context, boolean, boolean, String)}, in
     * the line width, smoothed when antialiased, in the colour made as opaque as alpha; a highlighted line is drawn
     * with its marks.
     */
    public static Shape3D drawPolyline(Group group, List<?> points, Color color, String name, boolean pickable,
            boolean closed, float width, boolean antialiased, Context context, boolean highlighted, float alpha,
            String prefix) {
        if (points == null || points.size() < 2) {
            return null;
        }
        // Puts alpha into the colour's alpha channel, e.g. 0.5 gives 128; a negative alpha counts
        // as 0. createShape reads only red, green and blue, so opacity comes from the attributes
        // set below.
        Color c = color != null && alpha < 1f
                ? new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(255 * Math.max(0f, alpha)))
                : color;
        // The line is always included; highlighted only decides whether the points are marked.
        Shape3D shape = createShape(toPoints(points), closed, c, name, pickable, width, antialiased, true, highlighted,
                prefix);
        if (shape != null && alpha < 1f) {
            // Java3D transparency is one minus opacity: alpha 0.25 gives 0.75. An alpha of 1 or
            // more leaves the shape opaque.
            shape.getAppearance().setTransparencyAttributes(new org.jogamp.java3d.TransparencyAttributes(
                    org.jogamp.java3d.TransparencyAttributes.NICEST, 1f - Math.max(0f, alpha)));
        }
        if (shape != null) {
            group.addChild(shape);
        }
        return shape;
    }

    /** As {@link #drawPolyline(Group, List, Color, String, boolean, boolean, float, boolean, Context, boolean, float,
     * String)}, for a line drawn in a render context's view. */
    public static Shape3D drawPolyline(Group group, List<?> points, Color color, String name, boolean pickable,
            boolean closed, float width, boolean antialiased, RenderContext context, boolean highlighted, float alpha,
            String prefix) {
        return drawPolyline(group, points, color, name, pickable, closed, width, antialiased, (Context) null,
                highlighted, alpha, prefix);
    }

    /** The points (Tuple3d or Tuple3f) in double precision. */
    private static Point3d[] toPoints(List<?> points) {
        // Any element that is neither Tuple3d nor Tuple3f throws IllegalArgumentException naming
        // it, before anything is added to a group.
        Point3d[] p = new Point3d[points.size()];
        for (int i = 0; i < p.length; i++) {
            Object o = points.get(i);
            if (o instanceof Tuple3d t) {
                p[i] = new Point3d(t);
            } else if (o instanceof Tuple3f t) {
                p[i] = new Point3d(t);
            } else {
                throw new IllegalArgumentException(String.valueOf(o));
            }
        }
        return p;
    }

    /** As {@link #drawLine(Group, double, double, double, double, double, double, Color, String, boolean, float,
     * boolean, Context, boolean, boolean, String)}, for a line drawn in a render context's view. */
    public static Shape3D drawLine(Group group, double x1, double y1, double z1, double x2, double y2, double z2,
            Color color, String name, boolean pickable, float width, boolean antialiased, RenderContext context,
            boolean includeLine, boolean includeMarks, String prefix) {
        return drawLine(group, x1, y1, z1, x2, y2, z2, color, name, pickable, width, antialiased, (Context) null,
                includeLine, includeMarks, prefix);
    }

    /** As {@link #drawPolyline(Group, List, Color, String, boolean, boolean, Context, boolean, boolean, String)},
     * for a line drawn in a render context's view. */
    public static Shape3D drawPolyline(Group group, List<?> points, Color color, String name, boolean pickable,
            boolean closed, RenderContext context, boolean includeLine, boolean includeMarks, String prefix) {
        return drawPolyline(group, points, color, name, pickable, closed, (Context) null, includeLine, includeMarks,
                prefix);
    }

    private static Shape3D createShape(Point3d[] points, boolean closed, Color color, String name, boolean pickable,
            float width, boolean antialiased, boolean includeLine, boolean includeMarks, String prefix) {
        if (!includeLine && !includeMarks) {
            return null;
        }
        // The colour's alpha is dropped here; transparency has to be set on the appearance
        // afterwards. color must not be null.
        Color3f c = new Color3f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
        Shape3D shape = new Shape3D();
        // Clears the new shape's geometry list, so the line and marks added below are its only
        // geometries.
        shape.removeAllGeometries();
        if (includeLine) {
            GeometryArray line;
            // A single open segment is one LineArray pair; anything else is one strip.
            if (points.length == 2 && !closed) {
                line = new LineArray(2, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
            } else {
                // Closing repeats the first point at the end. Example: 4 points closed give 5
                // vertices, the last one points[0] through i % length.
                int n = closed ? points.length + 1 : points.length;
                line = new LineStripArray(n, GeometryArray.COORDINATES | GeometryArray.COLOR_3, new int[] { n });
            }
            for (int i = 0; i < line.getVertexCount(); i++) {
                line.setCoordinate(i, points[i % points.length]);
                line.setColor(i, c);
            }
            shape.addGeometry(line);
        }
        if (includeMarks) {
            PointArray marks = new PointArray(points.length, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
            for (int i = 0; i < points.length; i++) {
                marks.setCoordinate(i, points[i]);
                marks.setColor(i, c);
            }
            shape.addGeometry(marks);
        }
        Appearance appearance = new Appearance();
        LineAttributes la = new LineAttributes();
        // A width of 0 or less keeps LineAttributes' default width.
        if (width > 0f) {
            la.setLineWidth(width);
        }
        la.setLineAntialiasingEnable(antialiased);
        appearance.setLineAttributes(la);
        // Marks are always MARK_SIZE pixels and smoothed like the line.
        appearance.setPointAttributes(new PointAttributes(MARK_SIZE, antialiased));
        shape.setAppearance(appearance);
        shape.setPickable(pickable);
        // With a prefix and a null name the shape is named by the prefix alone. Without a prefix
        // the name may stay null.
        shape.setName(prefix != null ? prefix + (name != null ? name : "") : name);
        return shape;
    }

    /** The attributes written in text, read as ConfigMap reads them. */
    public static ConfigMap parse(String text) {
        // Never null: blank text gives an empty map. parseAttributes returns null for blank text
        // instead.
        return text == null || text.isBlank() ? new ConfigMap() : new ConfigMap(text);
    }

    /** The attributes of an item's line, or null when the line is empty. */
    public static ConfigMap parseAttributes(String line) {
        return line == null || line.isBlank() ? null : new ConfigMap(line);
    }

    /** The attributes as one line of key=value pairs separated by ';', in the map's order; empty for none. */
    public static String format(ConfigMap attributes) {
        if (attributes == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (java.util.Map.Entry<Object, Object> entry : attributes.entries()) {
            if (text.length() > 0) {
                text.append(';');
            }
            // A null value is written as "key=" with nothing after it.
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return text.toString();
    }

    /** The options written in text, or null when the text is empty. */
    public static ConfigMap parseOptions(String text) {
        return parseAttributes(text);
    }

    /**
     * How far a drag has moved a handle out from a centre, as a ratio: the mouse's pixel distance from where the
     * centre is seen over the handle's (both points in the scene's coordinates; the pixel where the drag started
     * stands for the handle when that is seen on the centre). 0 when neither can be measured.
     */
    public static double dragRatio(int x, int y, int startX, int startY, Context context,
            geometry.Point3dExt handle, geometry.Point3dExt center, Projector3 scene) {
        if (context == null || handle == null || center == null) {
            return 0;
        }
        // Both points are taken into world coordinates before projecting, so their pixels compare
        // with the mouse position.
        geometry.Matrix4dExt toWorld = App.relativeTransform(scene, null);
        geometry.Point3dExt worldCenter = new geometry.Point3dExt(center);
        geometry.Point3dExt worldHandle = new geometry.Point3dExt(handle);
        toWorld.transform(worldCenter);
        toWorld.transform(worldHandle);
        geometry.Point22 c = context.project(worldCenter);
        geometry.Point22 h = context.project(worldHandle);
        double reference = Math.hypot(h.x - c.x, h.y - c.y);
        // Under one pixel means the handle is seen on the centre; the start pixel of the drag
        // stands in for it. Example: centre at (100,100), handle at (150,100) gives a reference of
        // 50; a mouse at (200,100) gives 2.
        if (reference < 1) {
            reference = Math.hypot(startX - c.x, startY - c.y);
        }
        if (reference < 1) {
            return 0;
        }
        return Math.hypot(x - c.x, y - c.y) / reference;
    }

    /**
     * Draws the line through the points (Tuple3d or Tuple3f) into group, closed back to the first
     * point when closed, width pixels wide (0 for the default), in the colour of the style (the
     * style's selected colour when active or focused; see {@link Palette}), transparent by the
     * given fraction (0 for opaque), with its points marked when marked; named after the label.
     * Returns the shape, or null when there is nothing to draw.
     */
    public static Shape3D drawLines(Group group, List<?> points, float width, String style, boolean closed,
            boolean pickable, float transparency, boolean marked, Context context, boolean active, boolean focused,
            String label) {
        // Unlike drawPolyline, a null group returns null instead of failing.
        if (group == null || points == null || points.size() < 2) {
            return null;
        }
        // Active and focused both use the style's selected colour; otherwise the unselected custom
        // colour is used. White is the default when the style gives none.
        Color color = active || focused
                ? Palette.resolveSelectedColor(SelectionState.SELECTED, style, Color.WHITE, null)
                : Palette.vectorToColor(Palette.resolveCustomVector(SelectionState.UNSELECTED, style, Color.WHITE, null));
        Point3d[] p = new Point3d[points.size()];
        for (int i = 0; i < p.length; i++) {
            Object o = points.get(i);
            if (o instanceof Tuple3d t) {
                p[i] = new Point3d(t);
            } else if (o instanceof Tuple3f t) {
                p[i] = new Point3d(t);
            } else {
                throw new IllegalArgumentException(String.valueOf(o));
            }
        }
        // The line is always included, so the shape is never null here.
        Shape3D shape = createShape(p, closed, color, label, pickable, width, true, true, marked, null);
        // Only a positive transparency sets attributes; 0 leaves the line opaque.
        if (transparency > 0.0f) {
            shape.getAppearance().setTransparencyAttributes(new org.jogamp.java3d.TransparencyAttributes(
                    org.jogamp.java3d.TransparencyAttributes.NICEST, transparency));
        }
        group.addChild(shape);
        return shape;
    }
}
