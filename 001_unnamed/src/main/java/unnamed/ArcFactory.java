package unnamed;

import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;

import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.IndexedLineArray;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.vecmath.Color3f;

/**
 * Builds line geometry for handles and overlays: circles in the plane of a frame, single coloured lines, line strips
 * through points and line sets given by index pairs.
 */
public final class ArcFactory {

    private ArcFactory() {
    }

    /**
     * {@code count} points evenly spaced on the circle of the given radius around the frame's origin, in the frame's
     * x-y plane, as world points; the first lies on the frame's x axis.
     */
    public static Point3fExt[] circlePoints(Projector frame, double radius, int count) {
        Point3fExt[] points = new Point3fExt[count];
        for (int i = 0; i < count; i++) {
            // The angle steps by a whole turn over count, e.g. count 4 gives 0, 90, 180 and 270
            // degrees. A count of 0 gives no points, and a negative one cannot size the array.
            double angle = 2.0 * Math.PI * i / count;
            Point3dExt world = frame.toWorld(radius * Math.cos(angle), radius * Math.sin(angle), 0.0);
            points[i] = new Point3fExt(world);
        }
        return points;
    }

    /** The points of a circle of {@code segments} segments; see {@link #circlePoints(Projector, double, int)}. */
    public static Point3fExt[] createCircle(Projector frame, double radius, int segments) {
        return circlePoints(frame, radius, segments);
    }

    /**
     * A line strip through the points in one colour, closed back to the first point if asked. A transparency above
     * 0 is set on a copy of the appearance, so a shared appearance stays as it is.
     */
    public static Shape3D createArcShape(Point3fExt[] points, boolean closed, Color3f color, float transparency,
            Appearance appearance, boolean pickable) {
        // Closing repeats the first point at the end, e.g. 3 points closed give 4 vertices, the
        // last being points[0].
        int count = points.length + (closed && points.length > 0 ? 1 : 0);
        // A strip needs at least two vertices, so one or no points are padded below with the first
        // point, or with the origin when there are none.
        LineStripArray strip = new LineStripArray(Math.max(count, 2), GeometryArray.COORDINATES | GeometryArray.COLOR_3,
                new int[] { Math.max(count, 2) });
        for (int i = 0; i < count; i++) {
            strip.setCoordinate(i, points[i % points.length]);
            strip.setColor(i, color);
        }
        for (int i = count; i < 2; i++) {
            strip.setCoordinate(i, count > 0 ? points[0] : new Point3fExt());
            strip.setColor(i, color);
        }
        Appearance used = appearance;
        // The transparency is set on a copy, so the caller's appearance is not changed. Without an
        // appearance the transparency is dropped.
        if (transparency > 0f && appearance != null) {
            used = (Appearance) appearance.cloneNodeComponent(true);
            used.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED, transparency));
        }
        Shape3D shape = new Shape3D(strip, used);
        shape.setPickable(pickable);
        return shape;
    }

    /** A line from (x0, y0, z0) to (x1, y1, z1) in one colour. */
    public static LineArray createLine(double x0, double y0, double z0, double x1, double y1, double z1, Color3f color) {
        LineArray line = new LineArray(2, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
        line.setCoordinate(0, new Point3dExt(x0, y0, z0));
        line.setCoordinate(1, new Point3dExt(x1, y1, z1));
        line.setColor(0, color);
        line.setColor(1, color);
        return line;
    }

    /**
     * Lines between the vertices: each edge holds the indices of its two vertices (x: first, y: second).
     */
    public static Shape3D createShape(List<Point3fExt> vertices, List<Point3> edges, Appearance appearance,
            boolean pickable) {
        // At least one vertex and two indices, so empty lists still make an array.
        int vertexCount = Math.max(vertices.size(), 1);
        int indexCount = Math.max(2 * edges.size(), 2);
        IndexedLineArray lines = new IndexedLineArray(vertexCount, GeometryArray.COORDINATES, indexCount);
        for (int i = 0; i < vertices.size(); i++) {
            lines.setCoordinate(i, vertices.get(i));
        }
        for (int i = 0; i < edges.size(); i++) {
            Point3 edge = edges.get(i);
            // The edge holds its vertex indices as coordinates, rounded to the nearest whole
            // number.
            lines.setCoordinateIndex(2 * i, Math.round(edge.x));
            lines.setCoordinateIndex(2 * i + 1, Math.round(edge.y));
        }
        Shape3D shape = new Shape3D(lines, appearance);
        shape.setPickable(pickable);
        return shape;
    }

    /**
     * The points of an arc of the given radius spanning {@code degrees} degrees (one point per degree), in the plane
     * of the two directions, opening along the first one: the arc's centre lies {@code distance} along the first
     * direction from center. Closed, the arc's centre comes first, so the points outline a sector. Null when the
     * directions span no plane.
     */
    public static Point3fExt[] build(Point3fExt center, boolean closed, geometry.Normal forward, geometry.Normal side,
            float distance, float radius, int degrees) {
        org.jogamp.vecmath.Vector3f u = new org.jogamp.vecmath.Vector3f(forward);
        org.jogamp.vecmath.Vector3f v = new org.jogamp.vecmath.Vector3f(side);
        if (u.lengthSquared() == 0f || v.lengthSquared() == 0f || degrees < 1) {
            return null;
        }
        u.normalize();
        v.normalize();
        Point3fExt arcCenter = new Point3fExt(center);
        // scaleAdd gives distance * u + center: the arc's centre lies along the forward direction.
        arcCenter.scaleAdd(distance, u, arcCenter);
        // One point per degree, both ends included, e.g. 90 degrees give 91 points.
        int count = degrees + 1;
        Point3fExt[] points = new Point3fExt[count + (closed ? 1 : 0)];
        int index = 0;
        if (closed) {
            points[index++] = new Point3fExt(arcCenter);
        }
        // The arc spans from -degrees/2 to +degrees/2, so it is symmetric about the forward
        // direction.
        double start = -Math.toRadians(degrees) / 2.0;
        for (int i = 0; i < count; i++) {
            double angle = start + Math.toRadians(i);
            Point3fExt p = new Point3fExt(arcCenter);
            p.scaleAdd((float) (radius * Math.cos(angle)), u, p);
            p.scaleAdd((float) (radius * Math.sin(angle)), v, p);
            points[index++] = p;
        }
        return points;
    }

    /**
     * A line strip through the points in one colour, closed back to the first point if asked; a transparency above 0
     * is kept as the alpha of the colours.
     */
    public static GeometryArray buildLines(Point3fExt[] points, boolean closed, Color3f color, float transparency) {
        int count = points.length + (closed && points.length > 0 ? 1 : 0);
        int vertices = Math.max(count, 2);
        LineStripArray strip = new LineStripArray(vertices, GeometryArray.COORDINATES | GeometryArray.COLOR_4,
                new int[] { vertices });
        org.jogamp.vecmath.Color4f rgba = new org.jogamp.vecmath.Color4f(color.x, color.y, color.z,
                1f - Math.max(0f, Math.min(1f, transparency)));
        for (int i = 0; i < vertices; i++) {
            // With no points, both vertices lie at the origin.
            strip.setCoordinate(i, count > 0 ? points[i % points.length] : new Point3fExt());
            strip.setColor(i, rgba);
        }
        return strip;
    }

    /**
     * An arc around the frame's origin in the frame's x-y plane, of the given radius, starting in the direction of
     * start (a point of that plane; the x axis when it is null or at the origin) and turning by angle radians, drawn
     * in one colour as a line of the given width on a copy of the appearance (a new one when null). The arc's shape
     * is the first child of the returned group.
     */
    public static org.jogamp.java3d.TransformGroup createArc(Projector frame, geometry.Point22 start, double radius,
            double angle, double lineWidth, Appearance appearance, java.awt.Color color) {
        // At the origin the start has no direction, so the x axis is used.
        double startAngle = start == null || (start.x == 0.0 && start.y == 0.0) ? 0.0 : Math.atan2(start.y, start.x);
        // At least one segment per degree and never fewer than two points, e.g. a quarter turn
        // gives 91 points. A zero angle gives two points in the same place.
        int count = Math.max(2, 1 + (int) Math.ceil(Math.abs(Math.toDegrees(angle))));
        Point3fExt[] points = new Point3fExt[count];
        for (int i = 0; i < count; i++) {
            // Dividing by count - 1 puts the last point exactly at startAngle + angle.
            double a = startAngle + angle * i / (count - 1);
            points[i] = new Point3fExt(frame.toWorld(radius * Math.cos(a), radius * Math.sin(a), 0.0));
        }
        // The line width goes on a copy, so the caller's appearance is not changed.
        Appearance used = appearance != null ? (Appearance) appearance.cloneNodeComponent(true) : new Appearance();
        used.setLineAttributes(new org.jogamp.java3d.LineAttributes((float) lineWidth,
                org.jogamp.java3d.LineAttributes.PATTERN_SOLID, true));
        Color3f c = new Color3f(color != null ? color.getRGBColorComponents(null) : new float[] { 1f, 1f, 1f });
        org.jogamp.java3d.TransformGroup group = new org.jogamp.java3d.TransformGroup();
        // Transparency 0, so createArcShape uses this appearance as it is rather than copying it
        // again.
        group.addChild(createArcShape(points, false, c, 0f, used, false));
        return group;
    }
}
