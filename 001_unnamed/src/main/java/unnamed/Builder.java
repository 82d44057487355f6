package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;

/**
 * Builds Java3D line geometry (wire boxes and frustum frames) and puts geometry into shapes.
 * Geometry is handed over as a single {@link Geometry}, a collection of them, or a shape whose
 * geometry is copied.
 */
public final class Builder {

    /** Corner pairs of the 12 edges of a box; corner i has bit 0 for x, bit 1 for y, bit 2 for z. */
    private static final int[][] BOX_EDGES = { { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 }, { 0, 2 }, { 1, 3 }, { 4, 6 },
            { 5, 7 }, { 0, 4 }, { 1, 5 }, { 2, 6 }, { 3, 7 } };

    private Builder() {
    }

    // Geometry

    /** The 12 edges of the cube of the given side centred on the origin, in one colour. */
    public static Geometry createGeometry(double size, Color color) {
        // Half the side: size 2 puts the corners at plus or minus 1.
        double h = 0.5 * size;
        // Two vertices per edge, so 24 for the 12 edges.
        LineArray lines = new LineArray(2 * BOX_EDGES.length, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
        // The alpha channel is dropped. Components come out in the range 0 to 1.
        Color3f c = new Color3f(color.getRGBColorComponents(null));
        int v = 0;
        for (int[] edge : BOX_EDGES) {
            for (int corner : edge) {
                // A set bit puts the corner at +h, a clear bit at -h. For example, corner 5 (bits
                // 0 and 2) is (h, -h, h).
                lines.setCoordinate(v, new Point3d((corner & 1) == 0 ? -h : h, (corner & 2) == 0 ? -h : h,
                        (corner & 4) == 0 ? -h : h));
                lines.setColor(v, c);
                v++;
            }
        }
        return lines;
    }

    /** The cube of {@link #createGeometry(double, Color)} as a list. */
    public static List<Geometry> buildGeometry(double size, Color color) {
        List<Geometry> list = new ArrayList<>(1);
        list.add(createGeometry(size, color));
        return list;
    }

    /**
     * The wire frame of a frustum: the outline of the near corners, the outline of the far corners
     * and the lines from each near corner to the far corner of the same index.
     */
    public static List<Geometry> buildFrame(List<? extends Tuple3d> near, List<? extends Tuple3d> far, Color color) {
        // Corners beyond the shorter list are ignored. With no corners the list is empty, because
        // a LineArray of zero vertices is never built.
        int n = Math.min(near.size(), far.size());
        List<Geometry> list = new ArrayList<>(1);
        if (n == 0) {
            return list;
        }
        // Six vertices (three lines) per corner index.
        LineArray lines = new LineArray(6 * n, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
        Color3f c = new Color3f(color.getRGBColorComponents(null));
        int v = 0;
        for (int i = 0; i < n; i++) {
            // Wraps so that each outline closes. With 4 corners, corner 3 joins corner 0.
            int j = (i + 1) % n;
            // For corner i: the near edge i to j, the far edge i to j, and the side from near i to
            // far i.
            Tuple3d[] ends = { near.get(i), near.get(j), far.get(i), far.get(j), near.get(i), far.get(i) };
            for (Tuple3d p : ends) {
                lines.setCoordinate(v, new Point3d(p));
                lines.setColor(v, c);
                v++;
            }
        }
        list.add(lines);
        return list;
    }

    // Shapes

    private static List<Geometry> geometries(Object source) {
        // Flattens the source. Null gives an empty list, collections recurse (nested ones too),
        // and shapes give their geometries. Any other object throws.
        List<Geometry> list = new ArrayList<>();
        if (source == null) {
            return list;
        }
        if (source instanceof Geometry g) {
            list.add(g);
        } else if (source instanceof Collection<?> items) {
            for (Object item : items) {
                list.addAll(geometries(item));
            }
        } else if (source instanceof Shape3D shape) {
            Iterator<Geometry> it = shape.getAllGeometries();
            while (it.hasNext()) {
                list.add(it.next());
            }
        } else {
            throw new IllegalArgumentException("not geometry: " + source);
        }
        return list;
    }

    /** A shape holding the geometry with the appearance. */
    public static Shape3D createShape(Object geometry, Appearance appearance) {
        Shape3D shape = new Shape3D();
        shape.setAppearance(appearance);
        addGeometry(shape, geometry);
        return shape;
    }

    /** Adds the geometry to the shape's own. */
    public static void addGeometry(Shape3D shape, Object geometry) {
        for (Geometry g : geometries(geometry)) {
            shape.addGeometry(g);
        }
    }

    /** Replaces the shape's geometry. */
    public static void setGeometry(Shape3D shape, Object geometry) {
        // The list is built before the old geometry is removed, so a bad source throws with the
        // shape still unchanged.
        List<Geometry> list = geometries(geometry);
        shape.removeAllGeometries();
        for (Geometry g : list) {
            shape.addGeometry(g);
        }
    }

    /**
     * Same as setGeometry: the old geometry is replaced, not added to.
     */
    public static void setGeometries(Shape3D shape, Object geometry) {
        setGeometry(shape, geometry);
    }

    public static void attachGeometry(Shape3D shape, Object geometry) {
        setGeometry(shape, geometry);
    }

    public static void assignGeometry(Shape3D shape, Object geometry) {
        setGeometry(shape, geometry);
    }

    /** Gives shape the geometry of source (a shape, a geometry or a collection of them). */
    public static void applyGeometry(Shape3D shape, Object source) {
        setGeometry(shape, source);
    }

    /**
     * The first shape of the Wavefront OBJ model at the class path resource, or an empty shape when the resource is
     * missing or can't be read.
     */
    public static Shape3D load(String resource) {
        // Resolved against this class, so a name without a leading slash is relative to its
        // package.
        java.net.URL url = resource == null ? null : Builder.class.getResource(resource);
        if (url != null) {
            // The loader's parse errors are runtime exceptions, so they also end in an empty
            // shape.
            try {
                // RESIZE scales the model to fit a box from -1 to 1 about the origin.
                org.jogamp.java3d.loaders.Scene scene = new org.jogamp.java3d.loaders.objectfile.ObjectFile(
                        org.jogamp.java3d.loaders.objectfile.ObjectFile.RESIZE).load(url);
                // Only the first direct child that is a Shape3D is returned. Other shapes and
                // shapes inside nested groups are not used.
                java.util.Iterator<?> children = scene.getSceneGroup().getAllChildren();
                while (children.hasNext()) {
                    Object child = children.next();
                    if (child instanceof Shape3D) {
                        Shape3D shape = (Shape3D) child;
                        // Detached first because a Java3D node may have only one parent.
                        scene.getSceneGroup().removeChild(shape);
                        return shape;
                    }
                }
            } catch (java.io.IOException | RuntimeException e) {
                Log.logger.warn("model " + resource + " not loaded: " + e);
            }
        }
        return new Shape3D();
    }

    /** The shape with the appearance set on it. */
    public static Shape3D withAppearance(Shape3D shape, Appearance appearance) {
        shape.setAppearance(appearance);
        return shape;
    }

    /**
     * A mesh of the polygon cut into triangles, as a fan from its first point, in one layer; null for fewer than
     * three points.
     */
    public static Mesh fromPolygon(List<geometry.Point3dExt> polygon, Material3 material) {
        if (polygon == null || polygon.size() < 3) {
            return null;
        }
        Mesh mesh = new Mesh(material);
        // A new array holding the same point objects as the list.
        mesh.vertices = polygon.toArray(new geometry.Point3dExt[0]);
        Shape3 layer = new Shape3("polygon");
        layer.items = new ArrayList<>();
        // Fan from vertex 0: n points give n - 2 triangles. For example, 5 points give (0,1,2),
        // (0,2,3) and (0,3,4). A fan covers the area only when every point sees vertex 0, as in
        // convex outlines.
        for (int i = 1; i + 1 < polygon.size(); i++) {
            IndexedShape triangle = new IndexedShape();
            triangle.addVertexIndex(0);
            triangle.addVertexIndex(i);
            triangle.addVertexIndex(i + 1);
            layer.addItem(triangle);
        }
        mesh.layers.add(layer);
        return mesh;
    }

    /** The mesh of the flat polygon through the points (in any precision), fanned from the first one. */
    public static Mesh fromPoints(List<? extends org.jogamp.vecmath.Tuple3f> points, Material3 material) {
        // A null list gives null. Fewer than three points give null through fromPolygon.
        if (points == null) {
            return null;
        }
        List<geometry.Point3dExt> polygon = new ArrayList<>(points.size());
        for (org.jogamp.vecmath.Tuple3f p : points) {
            polygon.add(new geometry.Point3dExt(p.x, p.y, p.z));
        }
        return fromPolygon(polygon, material);
    }

    /** The mesh of the rectangle of the size (sizeU by sizeV) centred at the frame's origin in its plane. */
    public static Mesh rectangle(Projector frame, double sizeU, double sizeV) {
        // A null frame gives null. The mesh has no material.
        return frame != null ? fromPolygon(frame.rectangleCorners(0.0, 0.0, 0.0, sizeU, sizeV), null) : null;
    }

    /** The mesh of the disc of the radius around the frame's origin in its plane. */
    public static Mesh circle(Projector frame, double radius) {
        // A null frame gives null. The float circle points are widened to double before fanning.
        return frame != null ? fromPoints(java.util.Arrays.asList(ArcFactory.circlePoints(frame, radius, 32)), null)
                : null;
    }

    /**
     * The mesh joining the rectangle of one frame (sizeU by sizeV) to the rectangle of the other; with closed, the
     * two rectangles too.
     */
    public static Mesh rectanglePair(Projector frame, double sizeU, double sizeV, Projector other, double otherU,
            double otherV, boolean closed) {
        if (frame == null || other == null) {
            return null;
        }
        return join(frame.rectangleCorners(0.0, 0.0, 0.0, sizeU, sizeV),
                other.rectangleCorners(0.0, 0.0, 0.0, otherU, otherV), closed);
    }

    /** The mesh joining the circle of the radius in one frame to the circle in the other; with closed, the discs too. */
    public static Mesh circlePair(Projector frame, double radius, Projector other, double otherRadius,
            boolean closed) {
        if (frame == null || other == null) {
            return null;
        }
        return join(toDouble(ArcFactory.circlePoints(frame, radius, 32)),
                toDouble(ArcFactory.circlePoints(other, otherRadius, 32)), closed);
    }

    private static List<geometry.Point3dExt> toDouble(geometry.Point3fExt[] points) {
        List<geometry.Point3dExt> result = new ArrayList<>(points.length);
        for (geometry.Point3fExt p : points) {
            result.add(new geometry.Point3dExt(p.x, p.y, p.z));
        }
        return result;
    }

    /**
     * The mesh of the side faces between two closed outlines of as many points (a quad from each edge of the first
     * to the same edge of the second); with closed, the two outlines are fanned into end faces too.
     */
    private static Mesh join(List<geometry.Point3dExt> first, List<geometry.Point3dExt> second, boolean closed) {
        int n = first.size();
        // Both outlines need the same count n of at least 3; otherwise the result is null.
        if (n < 3 || second.size() != n) {
            return null;
        }
        Mesh mesh = new Mesh((Material3) null);
        // Vertices 0 to n-1 are the first outline and n to 2n-1 the second, so index n + i is the
        // partner of i.
        List<geometry.Point3dExt> vertices = new ArrayList<>(first);
        vertices.addAll(second);
        mesh.vertices = vertices.toArray(new geometry.Point3dExt[0]);
        Shape3 layer = new Shape3("join");
        layer.items = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Wraps so the last quad joins point n-1 back to point 0.
            int j = (i + 1) % n;
            IndexedShape quad = new IndexedShape();
            // Corners go around the quad (i, j, then their partners in reverse) so it does not
            // cross itself.
            quad.addVertexIndex(i);
            quad.addVertexIndex(j);
            quad.addVertexIndex(n + j);
            quad.addVertexIndex(n + i);
            layer.addItem(quad);
        }
        if (closed) {
            // Each end face is fanned from its own first vertex. With n = 4, each end adds 2
            // triangles.
            for (int offset : new int[] { 0, n }) {
                for (int i = 1; i + 1 < n; i++) {
                    IndexedShape triangle = new IndexedShape();
                    triangle.addVertexIndex(offset);
                    triangle.addVertexIndex(offset + i);
                    triangle.addVertexIndex(offset + i + 1);
                    layer.addItem(triangle);
                }
            }
        }
        mesh.layers.add(layer);
        return mesh;
    }

    /**
     * What an elbow is built from: the mesh of the torus part with the given radii and arc angle (rad, taken
     * modulo a full turn), with the ends closed when complete.
     */
    public static Mesh elbowDescriptor(float innerRadius, float outerRadius, float angle, int sides,
            boolean complete) {
        // Java's % keeps the sign of the dividend, so -π/2 stays -π/2 and is shifted to 3π/2. The
        // result lies in [0, 2π).
        double a = angle % (2 * Math.PI);
        if (a < 0.0) {
            a += 2 * Math.PI;
        }
        return TorusBuilder.buildTorus((float) a, innerRadius, outerRadius, sides, 0.1308997f).toMesh(complete);
    }

    /** Geometry of the named handle shapes. */
    private static final java.util.Map<String, Geometry> SHAPES = new java.util.concurrent.ConcurrentHashMap<>();

    /** Keeps the geometry of a handle shape under its name. */
    public static void registerShape(String name, Geometry geometry) {
        // Replaces any geometry kept under the name. A null name or geometry throws, because
        // ConcurrentHashMap takes no nulls.
        SHAPES.put(name, geometry);
    }

    /**
     * The geometry of the named handle shape; a shape of a name not registered is the unit sphere the
     * gizmos draw their handles with, kept under the name from then on.
     */
    public static Geometry buildShape(String name) {
        // The sphere is built at most once per name, and every caller gets the same Geometry
        // instance.
        return SHAPES.computeIfAbsent(name,
                key -> new org.jogamp.java3d.utils.geometry.Sphere(1.0f, org.jogamp.java3d.utils.geometry.Primitive
                        .GENERATE_NORMALS, 32).getShape().getGeometry());
    }

    /**
     * The lines of an axis gizmo in one colour: the x, y and z axes of the given length from the origin, and an arc
     * of the given angle and radius (the length) in the x-y plane from the x axis, drawn with the given number of
     * segments (at least one). The bounds, when given, are extended to hold every vertex.
     */
    public static List<Geometry> buildGeometries(int segments, float length, double angle, BoundingBox2 bounds,
            Color color) {
        // Zero or negative counts become one, so the arc is at least one chord.
        int n = Math.max(1, segments);
        Color3f c = new Color3f(color.getRGBColorComponents(null));
        LineArray axes = new LineArray(6, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
        for (int axis = 0; axis < 3; axis++) {
            Point3d end = new Point3d(axis == 0 ? length : 0, axis == 1 ? length : 0, axis == 2 ? length : 0);
            axes.setCoordinate(2 * axis, new Point3d());
            axes.setCoordinate(2 * axis + 1, end);
            axes.setColor(2 * axis, c);
            axes.setColor(2 * axis + 1, c);
            if (bounds != null) {
                // Including the origin again for each axis does not change the bounds.
                bounds.include(0, 0, 0);
                bounds.include(end.x, end.y, end.z);
            }
        }
        LineArray arc = new LineArray(2 * n, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
        for (int i = 0; i < n; i++) {
            for (int k = 0; k < 2; k++) {
                // Segment i runs from angle·i/n to angle·(i+1)/n, in radians. For example, angle
                // π/2 with n = 2 gives 0, π/4 and π/2. Inner points are written twice, once per
                // segment.
                double a = angle * (i + k) / n;
                Point3d p = new Point3d(length * Math.cos(a), length * Math.sin(a), 0);
                arc.setCoordinate(2 * i + k, p);
                arc.setColor(2 * i + k, c);
                if (bounds != null) {
                    bounds.include(p.x, p.y, p.z);
                }
            }
        }
        List<Geometry> list = new ArrayList<>(2);
        list.add(axes);
        list.add(arc);
        return list;
    }

    /**
     * The convex polygon through the points, in their order, as a fan of triangles with the polygon's normal (by the
     * right-hand rule); null when there are fewer than three points.
     */
    public static GeometryArray build(geometry.Point3fExt[] polygon) {
        if (polygon == null || polygon.length < 3) {
            return null;
        }
        // Newell's method: the sums over all edges give a normal for any winding, with length
        // twice the area. A counter-clockwise unit square in the x-y plane gives (0, 0, 2).
        org.jogamp.vecmath.Vector3f normal = new org.jogamp.vecmath.Vector3f();
        for (int i = 0; i < polygon.length; i++) {
            geometry.Point3fExt a = polygon[i];
            geometry.Point3fExt b = polygon[(i + 1) % polygon.length];
            normal.x += (a.y - b.y) * (a.z + b.z);
            normal.y += (a.z - b.z) * (a.x + b.x);
            normal.z += (a.x - b.x) * (a.y + b.y);
        }
        // Collinear points leave a zero vector. Normalising it would give NaN, so it is kept as
        // zero.
        if (normal.length() > 0f) {
            normal.normalize();
        }
        // n points give n - 2 triangles and 3(n - 2) vertices, all with the one normal.
        int triangles = polygon.length - 2;
        org.jogamp.java3d.TriangleArray array = new org.jogamp.java3d.TriangleArray(3 * triangles,
                GeometryArray.COORDINATES | GeometryArray.NORMALS);
        int v = 0;
        for (int i = 1; i <= triangles; i++) {
            for (geometry.Point3fExt p : new geometry.Point3fExt[] { polygon[0], polygon[i], polygon[i + 1] }) {
                array.setCoordinate(v, p);
                array.setNormal(v, normal);
                v++;
            }
        }
        return array;
    }

    /**
     * The faces of the prism standing on the base outline (with the holes of the rings) and rising height along
     * the outline's normal (its winding, right hand): the bottom face is face 0, the sides along the outline are
     * faces 1 to n, the top face is n + 1, and the walls of the holes follow. Only the faces of the indices are
     * built (all when null), as one triangle array with normals; an empty list when no face is built.
     */
    public static List<Geometry> buildPrism(List<geometry.Point3fExt> base, List<ItemList> rings, float height,
            List<Integer> faceIndices) {
        List<Geometry> result = new ArrayList<>();
        // Fewer than three base points, or collinear points (zero normal), give an empty list.
        if (base == null || base.size() < 3) {
            return result;
        }
        int n = base.size();
        double nx = 0.0, ny = 0.0, nz = 0.0;
        for (int i = 0; i < n; i++) {
            geometry.Point3fExt a = base.get(i);
            geometry.Point3fExt b = base.get((i + 1) % n);
            nx += (a.y - b.y) * (a.z + b.z);
            ny += (a.z - b.z) * (a.x + b.x);
            nz += (a.x - b.x) * (a.y + b.y);
        }
        double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len == 0.0) {
            return result;
        }
        // The unit normal scaled by height. A negative height builds the prism below the base.
        org.jogamp.vecmath.Vector3f up = new org.jogamp.vecmath.Vector3f((float) (nx / len * height),
                (float) (ny / len * height), (float) (nz / len * height));
        List<List<geometry.Point3fExt>> loops = new ArrayList<>();
        loops.add(base);
        if (rings != null) {
            for (ItemList ring : rings) {
                // Rings with fewer than three points are skipped and take no face numbers.
                if (ring != null && ring.getPoints() != null && ring.getPoints().size() >= 3) {
                    loops.add(ring.getPoints());
                }
            }
        }
        List<org.jogamp.vecmath.Point3f> triangles = new ArrayList<>();
        if (faceIndices == null || faceIndices.contains(0)) {
            // Reversed order, so the bottom's winding faces away from the top.
            addCap(triangles, loops, null, true);
        }
        if (faceIndices == null || faceIndices.contains(n + 1)) {
            addCap(triangles, loops, up, false);
        }
        // Sides are 1 to n, n + 1 is kept for the top, and the hole walls follow. For example, a
        // 4-point base with one 3-point ring gives sides 1 to 4, top 5, and walls 6 to 8.
        int face = 1;
        for (int loop = 0; loop < loops.size(); loop++) {
            List<geometry.Point3fExt> points = loops.get(loop);
            for (int i = 0; i < points.size(); i++, face++) {
                if (face == n + 1) {
                    face++;
                }
                if (faceIndices != null && !faceIndices.contains(face)) {
                    continue;
                }
                // Each wall is the quad a, b, b+up, a+up, split along its diagonal from a to c.
                org.jogamp.vecmath.Point3f a = new org.jogamp.vecmath.Point3f(points.get(i));
                org.jogamp.vecmath.Point3f b = new org.jogamp.vecmath.Point3f(points.get((i + 1) % points.size()));
                org.jogamp.vecmath.Point3f c = new org.jogamp.vecmath.Point3f(b);
                c.add(up);
                org.jogamp.vecmath.Point3f d = new org.jogamp.vecmath.Point3f(a);
                d.add(up);
                triangles.add(a); triangles.add(b); triangles.add(c);
                triangles.add(a); triangles.add(c); triangles.add(d);
            }
        }
        // When no face is selected, the result is an empty list, not an empty array.
        if (triangles.isEmpty()) {
            return result;
        }
        org.jogamp.java3d.utils.geometry.GeometryInfo info = new org.jogamp.java3d.utils.geometry.GeometryInfo(
                org.jogamp.java3d.utils.geometry.GeometryInfo.TRIANGLE_ARRAY);
        info.setCoordinates(triangles.toArray(new org.jogamp.vecmath.Point3f[0]));
        // A crease angle of 0 treats every edge between faces as sharp, so each face gets its own
        // flat normals.
        new org.jogamp.java3d.utils.geometry.NormalGenerator(0.0).generateNormals(info);
        result.add(info.getGeometryArray());
        return result;
    }

    /**
     * Adds the triangles of a cap: the outer loop with the holes of the other loops, moved by the offset (none when
     * null); the bottom cap is turned to face away from the top.
     */
    private static void addCap(List<org.jogamp.vecmath.Point3f> triangles, List<List<geometry.Point3fExt>> loops,
            org.jogamp.vecmath.Vector3f offset, boolean reverse) {
        List<org.jogamp.vecmath.Point3f> coords = new ArrayList<>();
        // One strip per loop and one contour holding all of them. GeometryInfo takes the first
        // strip as the outline and the rest as holes.
        int[] strips = new int[loops.size()];
        for (int l = 0; l < loops.size(); l++) {
            List<geometry.Point3fExt> loop = loops.get(l);
            strips[l] = loop.size();
            for (int i = 0; i < loop.size(); i++) {
                // Reading the loop backwards flips the winding, and so the facing, of the cap.
                org.jogamp.vecmath.Point3f p = new org.jogamp.vecmath.Point3f(loop.get(reverse ? loop.size() - 1 - i : i));
                if (offset != null) {
                    p.add(offset);
                }
                coords.add(p);
            }
        }
        org.jogamp.java3d.utils.geometry.GeometryInfo info = new org.jogamp.java3d.utils.geometry.GeometryInfo(
                org.jogamp.java3d.utils.geometry.GeometryInfo.POLYGON_ARRAY);
        info.setCoordinates(coords.toArray(new org.jogamp.vecmath.Point3f[0]));
        info.setStripCounts(strips);
        info.setContourCounts(new int[] { loops.size() });
        // Triangulates the outline with its holes. The indexed result is then expanded back into
        // plain triangle corners.
        info.convertToIndexedTriangles();
        org.jogamp.vecmath.Point3f[] vertices = info.getCoordinates();
        int[] indices = info.getCoordinateIndices();
        for (int index : indices) {
            triangles.add(new org.jogamp.vecmath.Point3f(vertices[index]));
        }
    }
}
