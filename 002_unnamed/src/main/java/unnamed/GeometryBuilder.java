package unnamed;

import geometry.Point3fExt;
import geometry.Vector3fExt;

import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.AxisAngle4f;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Color4f;
import org.jogamp.vecmath.Matrix3f;
import org.jogamp.vecmath.Tuple3d;

/**
 * Builds the outlines of view fans and arrows: the points of a circular sector and a coloured
 * line strip through given points.
 */
public final class GeometryBuilder {

    private GeometryBuilder() {
    }

    /**
     * The points of a circular sector: the arc of radius length around center, from direction
     * dir turned by -halfAngle to +halfAngle about axis, in segments steps; with withCenter the
     * center comes first, so that the points outline the whole sector. Null if dir or axis is zero
     * or they are parallel.
     */
    public static Point3fExt[] buildStrip(Point3fExt center, boolean withCenter, Vector3fExt dir, Vector3fExt axis,
                                          float halfAngle, float length, int segments) {
        // Returns null, not an empty array, for fewer than one segment or a zero direction or
        // axis.
        if (segments < 1 || dir.lengthSquared() == 0.0F || axis.lengthSquared() == 0.0F) {
            return null;
        }
        Vector3fExt d = new Vector3fExt(dir);
        // Uses a unit direction, so each arc point lies exactly length from the center.
        d.normalize();
        Vector3fExt a = new Vector3fExt(axis);
        a.normalize();
        Vector3fExt side = new Vector3fExt();
        // The cross product side is zero when dir and axis are parallel.
        side.cross(a, d);
        // Compares the squared length, so the threshold on the length itself is about 1e-6.
        if (side.lengthSquared() < 1.0e-12F) {
            return null;
        }
        // Both ends of the arc are included, and the center adds one point. Example: 4 segments
        // with the center give 6 points.
        Point3fExt[] points = new Point3fExt[segments + 1 + (withCenter ? 1 : 0)];
        int i = 0;
        if (withCenter) {
            points[i++] = new Point3fExt(center);
        }
        Matrix3f turn = new Matrix3f();
        for (int s = 0; s <= segments; s++) {
            // Example: halfAngle 0.5 with 4 segments gives angles −0.5, −0.25, 0, 0.25 and 0.5.
            float angle = -halfAngle + 2.0F * halfAngle * s / segments;
            // AxisAngle4f takes radians, so halfAngle is in radians.
            turn.set(new AxisAngle4f(a, angle));
            Vector3fExt v = new Vector3fExt(d);
            turn.transform(v);
            Point3fExt p = new Point3fExt(center);
            // Sets p to length · v + center.
            p.scaleAdd(length, v, p);
            points[i++] = p;
        }
        return points;
    }

    /** The points of an arrow head's fan; see {@link #buildStrip(Point3fExt, boolean, Vector3fExt, Vector3fExt, float, float, int)}. */
    public static Point3fExt[] buildArrowVertices(Point3fExt center, boolean withCenter, Vector3fExt dir,
                                                  Vector3fExt axis, float halfAngle, float length, int segments) {
        return buildStrip(center, withCenter, dir, axis, halfAngle, length, segments);
    }

    /**
     * A line strip through the points in one colour (transparency 0 for opaque, 1 for clear);
     * with closed the strip returns to the first point.
     */
    public static Geometry buildStrip(Point3fExt[] points, boolean closed, Color3f color, float transparency) {
        // Closing adds one vertex that goes back to the first; two points or fewer are never
        // closed. Example: 4 points, closed, give 5 vertices.
        int n = points.length + (closed && points.length > 2 ? 1 : 0);
        LineStripArray strip = new LineStripArray(n, GeometryArray.COORDINATES | GeometryArray.COLOR_4, new int[] { n });
        // Alpha is 1 − transparency. Example: transparency 0.25 gives alpha 0.75.
        Color4f c = new Color4f(color.x, color.y, color.z, 1.0F - transparency);
        for (int i = 0; i < n; i++) {
            // The modulo wraps the extra closing vertex back to point 0.
            strip.setCoordinate(i, points[i % points.length]);
            strip.setColor(i, c);
        }
        return strip;
    }

    public static Geometry buildArrowGeometry(Point3fExt[] points, boolean closed, Color3f color, float transparency) {
        return buildStrip(points, closed, color, transparency);
    }

    /**
     * A shape of a line strip through the points in one colour (see
     * {@link #buildStrip(Point3fExt[], boolean, Color3f, float)}), drawn with the appearance; pickable or not.
     */
    public static Node createLine(List<? extends Tuple3d> points, boolean closed, Color3f color, float transparency,
                                  Appearance appearance, boolean pickable) {
        Point3fExt[] vertices = new Point3fExt[points.size()];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new Point3fExt(points.get(i));
        }
        Shape3D line = new Shape3D(buildStrip(vertices, closed, color, transparency), appearance);
        line.setPickable(pickable);
        return line;
    }

    /**
     * A marker facing along the frame's w axis: a quad in the frame's u-v plane, width by height, centred at the offset
     * (u, v) from the frame's origin and depth along w, drawn with the appearance, in a transform group placed by the
     * placement (not moved when null). The quad's shape is the group's first child.
     */
    public static org.jogamp.java3d.TransformGroup build(Material2 frame, geometry.Point22 offset, double width,
            double height, double depth, Appearance appearance, geometry.Matrix4dExt placement) {
        // A null offset centres the quad on the frame's origin.
        double u = offset != null ? offset.x : 0.0;
        double v = offset != null ? offset.y : 0.0;
        double hw = 0.5 * width;
        double hh = 0.5 * height;
        org.jogamp.java3d.QuadArray quad = new org.jogamp.java3d.QuadArray(4, GeometryArray.COORDINATES);
        // Corners go round in order: (−,−), (+,−), (+,+), (−,+) in u and v. Example: width 2 and
        // height 1 give u ±1 and v ±0.5.
        quad.setCoordinate(0, frame.pointAt(u - hw, v - hh, depth));
        quad.setCoordinate(1, frame.pointAt(u + hw, v - hh, depth));
        quad.setCoordinate(2, frame.pointAt(u + hw, v + hh, depth));
        quad.setCoordinate(3, frame.pointAt(u - hw, v + hh, depth));
        org.jogamp.java3d.Transform3D transform = new org.jogamp.java3d.Transform3D();
        // Without a placement, the new transform stays the identity.
        if (placement != null) {
            transform.set(placement);
        }
        org.jogamp.java3d.TransformGroup group = new org.jogamp.java3d.TransformGroup(transform);
        // This shape is the group's only child, so it is child 0.
        group.addChild(new Shape3D(quad, appearance));
        return group;
    }

    /**
     * The points of a circle of the given radius around the frame's origin, in the frame's x-y plane, in
     * segments steps; an empty array without a frame or with fewer than three segments.
     */
    public static Point3fExt[] samplePoints(Material2 frame, double radius, int segments) {
        // Returns an empty array, never null, for a missing frame or fewer than three segments.
        if (frame == null || segments < 3) {
            return new Point3fExt[0];
        }
        geometry.Point3dExt o = frame.getOrigin();
        Vector3fExt x = frame.getAxisX();
        Vector3fExt y = frame.getAxisY();
        // Holds one point per segment; the first point is not repeated at the end.
        Point3fExt[] points = new Point3fExt[segments];
        for (int i = 0; i < segments; i++) {
            // Example: 4 segments give angles of 0, 90, 180 and 270 degrees.
            double a = 2.0 * Math.PI * i / segments;
            double c = Math.cos(a) * radius;
            double s = Math.sin(a) * radius;
            // Each point is origin + r·cos a·x + r·sin a·y.
            points[i] = new Point3fExt((float) (o.x + c * x.x + s * y.x), (float) (o.y + c * x.y + s * y.y),
                    (float) (o.z + c * x.z + s * y.z));
        }
        return points;
    }
    /** Radius of a handle's cone, and its height, for a handle of unit length (as the other edit tools draw it). */
    private static final double CONE_RADIUS = 0.05;
    /**
     * Puts the apex 0.2 of the length beyond the base.
     */
    private static final double CONE_HEIGHT = 0.2;

    /**
     * The triangles (three points each) of the cone that tips a handle of the given length along the frame's normal:
     * its base around the point at that length from the frame's origin, its apex further out, closed by its base.
     */
    public static java.util.List<Point3fExt> cone(Material2 frame, double length, int segments) {
        java.util.List<Point3fExt> triangles = new java.util.ArrayList<>();
        if (frame == null || segments < 3) {
            return triangles;
        }
        geometry.Point3dExt o = frame.getOrigin();
        Vector3fExt x = frame.getAxisX();
        Vector3fExt y = frame.getAxisY();
        Vector3fExt z = frame.getAxisZ();
        // Both sizes scale with the length. Example: length 10 gives radius 0.5, the base at 10
        // and the apex at 12 along the normal.
        double r = CONE_RADIUS * length;
        Point3fExt base = new Point3fExt((float) (o.x + length * z.x), (float) (o.y + length * z.y),
                (float) (o.z + length * z.z));
        double tip = length * (1.0 + CONE_HEIGHT);
        Point3fExt apex = new Point3fExt((float) (o.x + tip * z.x), (float) (o.y + tip * z.y), (float) (o.z + tip * z.z));
        Point3fExt[] rim = new Point3fExt[segments];
        for (int i = 0; i < segments; i++) {
            double a = 2.0 * Math.PI * i / segments;
            double c = Math.cos(a) * r;
            double sn = Math.sin(a) * r;
            rim[i] = new Point3fExt((float) (base.x + c * x.x + sn * y.x), (float) (base.y + c * x.y + sn * y.y),
                    (float) (base.z + c * x.z + sn * y.z));
        }
        // Each step adds a side triangle to the apex and a base triangle with reversed winding, so
        // the list holds 6·segments points.
        for (int i = 0; i < segments; i++) {
            Point3fExt p = rim[i];
            // The modulo closes the ring from the last rim point back to the first.
            Point3fExt q = rim[(i + 1) % segments];
            // The same apex, base and rim objects are added many times, so changing one moves
            // every triangle that uses it.
            triangles.add(apex);
            triangles.add(p);
            triangles.add(q);
            triangles.add(base);
            triangles.add(q);
            triangles.add(p);
        }
        return triangles;
    }

    /**
     * A shape of the triangles (three points each) in one colour, with the normals of their faces when asked (for
     * lit appearances), drawn with the appearance; pickable or not.
     */
    public static Node solid(java.util.List<Point3fExt> triangles, boolean withNormals, Color3f color,
                             float transparency, Appearance appearance, boolean pickable) {
        // Drops a trailing partial triangle. Example: 7 points give n = 6.
        int n = triangles.size() - triangles.size() % 3;
        int format = GeometryArray.COORDINATES | GeometryArray.COLOR_4 | (withNormals ? GeometryArray.NORMALS : 0);
        // TriangleArray needs at least three vertices, so an empty list still makes one triangle
        // whose vertices are never set here.
        org.jogamp.java3d.TriangleArray array = new org.jogamp.java3d.TriangleArray(Math.max(n, 3), format);
        Color4f c = new Color4f(color.x, color.y, color.z, 1.0F - transparency);
        for (int i = 0; i < n; i += 3) {
            Point3fExt a = triangles.get(i);
            Point3fExt b = triangles.get(i + 1);
            Point3fExt d = triangles.get(i + 2);
            Vector3fExt normal = null;
            if (withNormals) {
                Vector3fExt ab = new Vector3fExt(b.x - a.x, b.y - a.y, b.z - a.z);
                Vector3fExt ad = new Vector3fExt(d.x - a.x, d.y - a.y, d.z - a.z);
                normal = new Vector3fExt();
                // The normal is (b − a) × (d − a), so it follows the winding order.
                normal.cross(ab, ad);
                // A degenerate triangle keeps its zero normal, because normalising it would give
                // NaN.
                if (normal.lengthSquared() > 0.0F) {
                    normal.normalize();
                }
            }
            for (int k = 0; k < 3; k++) {
                array.setCoordinate(i + k, triangles.get(i + k));
                array.setColor(i + k, c);
                // All three corners share one normal, so each face shades flat.
                if (normal != null) {
                    array.setNormal(i + k, normal);
                }
            }
        }
        Shape3D shape = new Shape3D(array, appearance);
        shape.setPickable(pickable);
        return shape;
    }

    /**
     * A filled polygon through the vertices (a triangle fan from the first one), drawn with the appearance, with the
     * texture coordinates given per vertex when there is one for each; pickable or not.
     */
    public static Shape3D buildShape(List<Point3fExt> vertices, List<geometry.Point3> texCoords, Appearance appearance,
                                     boolean pickable) {
        int n = vertices.size();
        // Textures only when there is a coordinate for every vertex; extra coordinates are
        // ignored, and too few turn texturing off.
        boolean textured = texCoords != null && texCoords.size() >= n;
        int format = GeometryArray.COORDINATES | (textured ? GeometryArray.TEXTURE_COORDINATE_2 : 0);
        Shape3D shape = new Shape3D();
        shape.setAppearance(appearance);
        // With fewer than three vertices, the shape keeps its appearance but gets no geometry.
        if (n >= 3) {
            // Builds one fan that shares vertex 0 across every triangle. Example: 5 vertices give
            // 3 triangles.
            org.jogamp.java3d.TriangleFanArray fan = new org.jogamp.java3d.TriangleFanArray(n, format, new int[] { n });
            for (int i = 0; i < n; i++) {
                fan.setCoordinate(i, vertices.get(i));
                if (textured) {
                    // Uses texture coordinate set 0, with only the x and y of each point.
                    fan.setTextureCoordinate(0, i, new org.jogamp.vecmath.TexCoord2f(texCoords.get(i).x,
                            texCoords.get(i).y));
                }
            }
            shape.setGeometry(fan);
        }
        shape.setPickable(pickable);
        return shape;
    }
}
