package unnamed;

import geometry.Point3fExt;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TriangleArray;
import org.jogamp.java3d.TriangleFanArray;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Vector3f;

/**
 * Helpers for the Java3D scene nodes: putting geometries and appearances on shapes, naming them, and
 * building simple geometries (box outlines, polygon caps).
 */
public final class Nodes {

    private Nodes() {
    }

    /** Adds the geometry to the shape: a Geometry, or each Geometry of a collection. */
    public static void attachGeometry(Shape3D shape, Object geometry) {
        // Nested collections are flattened and null adds nothing. Any other object throws, naming
        // its class.
        if (geometry instanceof Geometry g) {
            shape.addGeometry(g);
        } else if (geometry instanceof Collection<?> list) {
            for (Object o : list) {
                attachGeometry(shape, o);
            }
        } else if (geometry != null) {
            throw new IllegalArgumentException(geometry.getClass().getName());
        }
    }

    public static void attachGeometries(Shape3D shape, List<Geometry> geometries) {
        attachGeometry(shape, geometries);
    }

    /** Replaces the geometries of the shape by geometry (see attachGeometry). */
    public static void setGeometry(Shape3D shape, Object geometry) {
        // Cleared first. If attaching throws partway, the shape keeps only the geometries added
        // before the failure.
        shape.removeAllGeometries();
        attachGeometry(shape, geometry);
    }

    public static void setGeometries(Shape3D shape, List<Geometry> geometries) {
        setGeometry(shape, geometries);
    }

    public static void setAppearance(Shape3D shape, Appearance appearance) {
        shape.setAppearance(appearance);
    }

    /** The shape, with the appearance set. */
    public static Shape3D withAppearance(Shape3D shape, Appearance appearance) {
        shape.setAppearance(appearance);
        return shape;
    }

    /**
     * The geometries of the first shape of the OBJ model at the class path resource (see {@link Builder#load}),
     * to attach to shapes of their own; empty when the model can't be read.
     */
    public static List<Geometry> load(String resource) {
        Shape3D model = Builder.load(resource);
        List<Geometry> geometries = new java.util.ArrayList<>();
        for (int i = 0; i < model.numGeometries(); i++) {
            geometries.add(model.getGeometry(i));
        }
        return geometries;
    }

    /** A new shape of the geometry (see attachGeometry) drawn with appearance. */
    public static Shape3D createShape(Object geometry, Appearance appearance) {
        Shape3D shape = new Shape3D();
        shape.removeAllGeometries();
        attachGeometry(shape, geometry);
        shape.setAppearance(appearance);
        return shape;
    }

    public static void setNodeName(Shape3D shape, String name) {
        shape.setName(name);
    }

    /** The outline of a cube of edge size centred on the origin, in one colour. */
    public static List<Geometry> createGeometry(double size, Color color) {
        float h = (float) (size / 2.0);
        Point3f[] corners = new Point3f[8];
        for (int i = 0; i < 8; i++) {
            // Bit 0 of the index picks x, bit 1 picks y and bit 2 picks z. Corner 5 (binary 101)
            // is (h, -h, h).
            corners[i] = new Point3f((i & 1) == 0 ? -h : h, (i & 2) == 0 ? -h : h, (i & 4) == 0 ? -h : h);
        }
        // Corners one bit apart share an edge: four edges along x, four along y and four along z.
        int[][] edges = { { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 }, { 0, 2 }, { 1, 3 }, { 4, 6 }, { 5, 7 },
                { 0, 4 }, { 1, 5 }, { 2, 6 }, { 3, 7 } };
        // Two vertices per edge, 24 in all.
        LineArray lines = new LineArray(edges.length * 2, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
        // AWT's 0..255 channels are scaled to 0..1; red 255 gives 1.0.
        Color3f c = new Color3f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
        int v = 0;
        for (int[] edge : edges) {
            for (int end : edge) {
                lines.setCoordinate(v, corners[end]);
                lines.setColor(v, c);
                v++;
            }
        }
        List<Geometry> list = new ArrayList<>();
        list.add(lines);
        return list;
    }

    /**
     * The outline of a cone in one colour: its apex on the origin, its axis along z, length long, its base a polygon of
     * the given radius with a corner every step radians, joined to the apex. The points are added to the bounds.
     */
    public static List<Geometry> createGeometries(double length, double radius, double step, BoundingBox2 bounds,
            Color color) {
        // The sides are 2π/step rounded, with at least 3. A step of 0.5 gives 13 sides, since
        // 2π/0.5 ≈ 12.57.
        int sides = Math.max(3, (int) Math.round(2.0 * Math.PI / step));
        Point3f apex = new Point3f(0f, 0f, 0f);
        Point3f[] base = new Point3f[sides];
        for (int i = 0; i < sides; i++) {
            double a = 2.0 * Math.PI * i / sides;
            // The base lies in the plane z = length. A negative length points the cone the other
            // way.
            base[i] = new Point3f((float) (radius * Math.cos(a)), (float) (radius * Math.sin(a)), (float) length);
        }
        // Four vertices per side: one line from the apex and one along the base edge.
        LineArray lines = new LineArray(sides * 4, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
        Color3f c = new Color3f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
        int v = 0;
        for (int i = 0; i < sides; i++) {
            // The modulo closes the base by joining the last corner to the first.
            Point3f[] ends = { apex, base[i], base[i], base[(i + 1) % sides] };
            for (Point3f end : ends) {
                lines.setCoordinate(v, end);
                lines.setColor(v, c);
                v++;
            }
        }
        if (bounds != null) {
            // The caller's box only grows; points outside it are added.
            bounds.include(apex.x, apex.y, apex.z);
            for (Point3f p : base) {
                bounds.include(p.x, p.y, p.z);
            }
        }
        List<Geometry> list = new ArrayList<>();
        list.add(lines);
        return list;
    }

    /** The polygon through the points as a triangle fan with one normal; null for fewer than 3 points. */
    public static GeometryArray buildArray(Point3fExt[] points) {
        if (points == null || points.length < 3) {
            return null;
        }
        Vector3f normal = new Vector3f();
        // Newell's method: summing over the edges gives a normal even for slightly non-planar
        // polygons. Its direction follows the winding order of the points.
        for (int i = 0; i < points.length; i++) {
            Point3fExt a = points[i], b = points[(i + 1) % points.length];
            normal.x += (a.y - b.y) * (a.z + b.z);
            normal.y += (a.z - b.z) * (a.x + b.x);
            normal.z += (a.x - b.x) * (a.y + b.y);
        }
        // Collinear points give a zero vector, which is left as is rather than normalised into
        // NaN.
        if (normal.length() > 0f) {
            normal.normalize();
        }
        // One fan over all points. Fanning from the first point covers the polygon exactly only
        // when the polygon is convex.
        TriangleFanArray fan = new TriangleFanArray(points.length, GeometryArray.COORDINATES | GeometryArray.NORMALS,
                new int[] { points.length });
        for (int i = 0; i < points.length; i++) {
            fan.setCoordinate(i, points[i]);
            // Every vertex gets the same normal, so the polygon shades flat.
            fan.setNormal(i, normal);
        }
        return fan;
    }

    /**
     * The triangles of a pipe elbow (see {@link ElbowBuilder#build}) with their normals, closed by its end faces
     * when asked: what the renderers draw the elbow from.
     */
    public static GeometryArray create(float innerRadius, float outerRadius, float angle, int profileCount, boolean closed) {
        ElbowBuilder.Elbow elbow = ElbowBuilder.build(angle, innerRadius, outerRadius, profileCount, 0.1308997F);
        List<Point3fExt> points = elbow.points(closed);
        List<geometry.Vector3fExt> normals = elbow.pointNormals(closed);
        List<int[]> triangles = elbow.triangles(closed);
        // Three vertices per triangle and no indices, so shared points are repeated.
        TriangleArray array = new TriangleArray(triangles.size() * 3, GeometryArray.COORDINATES | GeometryArray.NORMALS);
        int v = 0;
        for (int[] t : triangles) {
            for (int index : t) {
                array.setCoordinate(v, points.get(index));
                // Normals are taken per point index, the same index as the coordinate.
                array.setNormal(v, normals.get(index));
                v++;
            }
        }
        return array;
    }
}
