/*
 * Builds a capped prism between two tilted end planes of a box centered on the origin. create
 * fills the fields in order: the corners from the sizes, then two cap axes from pairs of tilt
 * angles, then one ring of points per side from computeSupportPoints, which projects an offset
 * circle onto each end plane along Z. The upper ring fills the first half of vertices and the
 * lower ring the second half. toMesh turns the vertices, the side normals and the two cap axes
 * into a Mesh of side triangles plus optional cap polygons; it returns null until create has set
 * both axes. A non-null PathGeometry.getMarker(), read at the start of each method, makes every
 * loop run its first pass before its bound is checked.
 */
package unnamed;

import geometry.Normal;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Rotation2f;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jogamp.vecmath.Tuple3f;

public class CapsuleShape {
    /**
     * Side selectors: 0 picks the min corner and axisA, 1 picks the max corner and axisB. toMesh
     * also reads topAndBottom at these indices.
     */
    public static final int SIDE_LOWER = 0;
    public static final int SIDE_UPPER = 1;
    /**
     * Direction of the line through each offset circle point, which computeSupportPoints cuts with
     * a cap plane.
     */
    private static final Vector3Ext Z_AXIS = new Vector3Ext(0.0, 0.0, 1.0);

    /**
     * Side normals with z = 0, one per table entry; toMesh appends two cap normals after them.
     */
    public Normal[] normals;
    /**
     * Holds 2 * sides points: indices 0 to sides-1 are the upper ring and sides to 2*sides-1 are
     * the lower ring, both in circle order. Once this is set, getSidePoints reads rings from here
     * instead of computing them.
     */
    public Point3fExt[] vertices;
    /**
     * First point of the upper ring and of the lower ring, taken in create.
     */
    public Point3fExt topCapPoint;
    public Point3fExt bottomCapPoint;
    public int vertexCount;
    public int indexCount;
    public int sides;
    /**
     * Corners at minus and plus half of each size, so the box is centered on the origin; the lower
     * and upper cap planes pass through them.
     */
    public Point3fExt minCorner;
    public Point3fExt maxCorner;
    /**
     * Cap plane normals set by create. axisA goes with the lower side and the min corner, axisB
     * with the upper side and the max corner.
     */
    public Vector3Ext axisA = null;
    public Vector3Ext axisB = null;
    /**
     * create stores these as given, and getSidePoints passes them on as ring sizes: friction sizes
     * the lower ring (side 0) and mass sizes the upper ring (side 1).
     */
    public float mass = 0.0f;
    public float friction = 0.0f;
    public float sizeX = 0.0f;
    public float sizeY = 0.0f;
    public float sizeZ = 0.0f;
    public float tiltA = 0.0f;
    public float tiltB = 0.0f;
    public float tiltC = 0.0f;
    public float tiltD = 0.0f;
    /**
     * create places this at minCorner and points it along the unit vector between the corners.
     */
    public Projector transform = null;
    /**
     * Length of the vector between minCorner and maxCorner: sizes 2, 2, 1 give sqrt(4 + 4 + 1) =
     * 3.
     */
    public float halfDiagonal;

    /**
     * The order of steps matters because getSidePoints computes rings only while vertices is still
     * null, and that computation needs the corners and both axes already set. tiltC and tiltD
     * shape axisA, tiltA and tiltB shape axisB, and sides sets the ring size and the choice of
     * table.
     */
    public static CapsuleShape create(float mass, float friction, float X, float Y, float Z, float tiltA, float tiltB, float tiltC, float tiltD, int sides) {
        CapsuleShape cylinder = new CapsuleShape();
        cylinder.mass = mass;
        // Marker state is read once here, so a marker set at the end of this call only affects
        // later calls.
        boolean test = PathGeometry.getMarker() != null;
        cylinder.friction = friction;
        cylinder.sizeX = X;
        cylinder.sizeY = Y;
        cylinder.sizeZ = Z;
        cylinder.tiltA = tiltA;
        cylinder.tiltB = tiltB;
        cylinder.tiltC = tiltC;
        cylinder.tiltD = tiltD;
        cylinder.sides = sides;
        cylinder.minCorner = new Point3fExt(-cylinder.sizeX / 2.0f, -cylinder.sizeY / 2.0f, -cylinder.sizeZ / 2.0f);
        cylinder.maxCorner = new Point3fExt(cylinder.sizeX / 2.0f, cylinder.sizeY / 2.0f, cylinder.sizeZ / 2.0f);
        // The length is read before normalize turns d into the unit direction that transform uses.
        Normal d = VectorMath.difference(cylinder.minCorner, cylinder.maxCorner);
        cylinder.halfDiagonal = d.length();
        d.normalize();
        // Each axis combines a unit vector in the XZ plane at the first angle with one in the YZ
        // plane at the second. axisA is then scaled by -1, so when the tilts match it points
        // opposite to axisB.
        cylinder.axisA = new Vector3Ext(Math.cos(tiltC), 0.0, Math.sin(tiltC));
        Vector3Ext vector3Ext = new Vector3Ext(0.0, Math.cos(tiltD), Math.sin(tiltD));
        cylinder.axisA = VectorMath.crossVectors(cylinder.axisA, vector3Ext);
        cylinder.axisA.scale(-1.0);
        cylinder.axisB = new Vector3Ext(Math.cos(tiltA), 0.0, Math.sin(tiltA));
        vector3Ext = new Vector3Ext(0.0, Math.cos(tiltB), Math.sin(tiltB));
        cylinder.axisB = VectorMath.crossVectors(cylinder.axisB, vector3Ext);
        cylinder.transform = new Projector();
        cylinder.transform.setDirection(d, false);
        cylinder.transform.setTranslation((Tuple3f) cylinder.minCorner);
        // vertices is still null at this point, so both rings come from computeSupportPoints.
        List<Point3fExt> lowerSide = cylinder.getSidePoints(SIDE_LOWER);
        List<Point3fExt> upperSide = cylinder.getSidePoints(SIDE_UPPER);
        cylinder.topCapPoint = upperSide.get(0);
        cylinder.bottomCapPoint = lowerSide.get(0);
        // 24 sides give 48 vertices and an indexCount of 4 * 24 = 96.
        cylinder.vertexCount = 2 * cylinder.sides;
        cylinder.vertices = new Point3fExt[cylinder.vertexCount];
        cylinder.indexCount = 2 * sides + 2 * sides;

        // with a marker set, each loop runs its first pass before checking its bound
        boolean active = !test;
        int i = 0;
        Point3fExt point;
        while (true) {
            if (active && i >= cylinder.sides) {
                break;
            }
            // New points are stored, so the ring lists and vertices hold separate objects.
            point = upperSide.get(i);
            cylinder.vertices[i] = new Point3fExt(point.x, point.y, point.z);
            ++i;
            active = true;
        }

        active = !test;
        i = 0;
        while (true) {
            if (active && i >= cylinder.sides) {
                break;
            }
            point = lowerSide.get(i);
            // The lower ring starts at offset sides, the same offset getSidePoints uses for any
            // side other than SIDE_UPPER.
            cylinder.vertices[cylinder.sides + i] = new Point3fExt(point.x, point.y, point.z);
            ++i;
            active = true;
        }

        // With 24 sides the shared defaultNormals table is reused; any other count builds a fresh
        // table. toMesh places the cap normals after the table's length.
        Rotation2f[] ts = cylinder.sides == 24 ? CircleTables.defaultNormals : CircleTables.createNormals(cylinder.sides);
        cylinder.normals = new Normal[ts.length];

        active = !test;
        i = 0;
        while (true) {
            if (active && i >= ts.length) {
                // When Marker.current() returns null, a new four-int marker is set through
                // PathGeometry just before the shape is returned.
                if (Marker.current() == null) {
                    PathGeometry.setMarker(new int[4]);
                }

                return cylinder;
            }

            Rotation2f p = ts[i];
            cylinder.normals[i] = new Normal(p.x, p.y, 0.0f);
            ++i;
            active = true;
        }
    }

    /**
     * Returns one point per circle entry for a single ring, or null as soon as any intersection is
     * null. Side 0 uses the min corner, axisA and half of upperRadius; any other side uses the max
     * corner, axisB and half of lowerRadius.
     */
    public static List<Point3fExt> computeSupportPoints(int side, Vector3Ext axisB, Vector3Ext axisA, float lowerRadius, float upperRadius, float sizeX, float sizeY, float sizeZ, int faceCount) {
        boolean test = PathGeometry.getMarker() != null;
        List<Point3fExt> points = new ArrayList<>();
        // Because of the 0.5 factor the passed values act as diameters: an upperRadius of 4
        // offsets side 0 points by 2 times each circle entry's x and y.
        float radius = side == 0 ? 0.5f * upperRadius : 0.5f * lowerRadius;
        Vector3Ext axis = side == 0 ? axisA : axisB;
        List<Point3> circle = faceCount == 24 ? CircleTables.defaultPoints : CircleTables.createPoints(faceCount);
        Point3dExt corner = side == 0 ? new Point3dExt(-sizeX / 2.0f, -sizeY / 2.0f, -sizeZ / 2.0f) : new Point3dExt(sizeX / 2.0f, sizeY / 2.0f, sizeZ / 2.0f);
        Iterator<Point3> iterator = circle.iterator();
        // with a marker set, the first point is taken before checking that one exists
        boolean active = !test;

        while (true) {
            if (active && !iterator.hasNext()) {
                return points;
            }

            Point3 pt = iterator.next();
            // Only x and y are offset; z stays at the corner, and the intersection below moves the
            // point onto the tilted plane.
            double x = corner.x + radius * pt.x;
            double y = corner.y + radius * pt.y;
            Point3dExt base = new Point3dExt(x, y, corner.z);
            // This intersects the cap plane through corner (axis is its normal) with the vertical
            // line through the offset circle point.
            Point3dExt intersection = VectorMath.intersectLines(corner, axis, base, Z_AXIS);
            if (intersection == null) {
                return null;
            }

            // The list follows the order of the circle table, and the side triangles in toMesh
            // depend on that order.
            points.add(new Point3fExt(intersection));
            active = true;
        }
    }

    /**
     * Reads a ring back from vertices once they exist, otherwise computes it. The upper ring
     * starts at index 0 and every other side at sides.
     */
    private List<Point3fExt> getSidePoints(int side) {
        boolean test = PathGeometry.getMarker() != null;
        int i;
        if (this.vertices != null) {
            List<Point3fExt> sidePoints = new ArrayList<>();
            int offset = side == SIDE_UPPER ? 0 : this.sides;
            // with a marker set, the first pass runs before the bound is checked
            boolean active = !test;
            i = 0;

            while (true) {
                if (active && i >= this.sides) {
                    return sidePoints;
                }

                Point3fExt vertex = this.vertices[i + offset];
                sidePoints.add(vertex);
                ++i;
                active = true;
            }
        }

        // mass goes in as lowerRadius and friction as upperRadius.
        return computeSupportPoints(side, this.axisB, this.axisA, this.mass, this.friction, this.sizeX, this.sizeY, this.sizeZ, this.sides);
    }

    /**
     * topAndBottom, when not null, needs at least two entries: index 1 enables the upper cap and
     * index 0 the lower cap; null enables both.
     */
    public Mesh toMesh(boolean[] topAndBottom) {
        boolean test = PathGeometry.getMarker() != null;
        if (this.axisB != null && this.axisA != null) {
            Mesh mesh = new Mesh(null);
            // Points are converted in vertices order, so mesh point indices equal vertex indices.
            mesh.points = new Point3dExt[this.vertices.length];

            // with a marker set, each loop runs its first pass before checking its bound
            boolean active = !test;
            int i = 0;
            while (true) {
                if (active && i >= this.vertices.length) {
                    break;
                }
                mesh.points[i] = new Point3dExt(this.vertices[i]);
                ++i;
                active = true;
            }

            mesh.normals = new Normal[this.normals.length + 2];
            active = !test;
            i = 0;
            while (true) {
                if (active && i >= this.normals.length) {
                    break;
                }
                // These are the same Normal objects, so a change made through either array shows
                // in both.
                mesh.normals[i] = this.normals[i];
                ++i;
                active = true;
            }

            // The cap normal slots come right after the side normals: with 24 side normals the top
            // cap uses slot 24 and the bottom cap slot 25.
            int topAxisIndex = this.normals.length - 1 + 1;
            int bottomAxisIndex = this.normals.length - 1 + 2;
            mesh.normals[topAxisIndex] = new Normal(this.axisB);
            mesh.normals[topAxisIndex].normalize();
            mesh.normals[bottomAxisIndex] = new Normal(this.axisA);
            mesh.normals[bottomAxisIndex].normalize();
            mesh.shapes = new ArrayList<>();
            Shape3 shape = new Shape3("");
            mesh.shapes.add(shape);

            boolean cap1;
            boolean cap2;
            IndexedShape topFace;
            active = !test;
            i = 0;
            while (true) {
                if (active && i >= this.sides) {
                    break;
                }

                // Each step emits two triangles for the quad between column i and column i2 of
                // both rings, and i2 wraps the last quad back to 0. With 4 sides and i = 3 the
                // triangles are (7, 4, 3) and (4, 0, 3).
                topFace = new IndexedShape();
                shape.addItem(topFace);
                topFace.addPointIndex(this.sides + i);
                // normals is indexed by ring position, so it needs at least sides entries, and
                // each column uses the same normal on both rings.
                topFace.addNormalIndex(i);
                int i2 = (i + 1) % this.sides;
                topFace.addPointIndex(this.sides + i2);
                i2 = (i + 1) % this.sides;
                topFace.addNormalIndex(i2);
                topFace.addPointIndex(i);
                topFace.addNormalIndex(i);
                topFace = new IndexedShape();
                shape.addItem(topFace);
                i2 = (i + 1) % this.sides;
                topFace.addPointIndex(this.sides + i2);
                i2 = (i + 1) % this.sides;
                topFace.addNormalIndex(i2);
                i2 = (i + 1) % this.sides;
                topFace.addPointIndex(i2);
                i2 = (i + 1) % this.sides;
                topFace.addNormalIndex(i2);
                topFace.addPointIndex(i);
                topFace.addNormalIndex(i);
                ++i;
                active = true;
            }

            cap1 = topAndBottom != null ? topAndBottom[SIDE_UPPER] : true;
            cap2 = topAndBottom != null ? topAndBottom[SIDE_LOWER] : true;
            if (cap1) {
                topFace = new IndexedShape();
                shape.addItem(topFace);

                active = !test;
                i = 0;
                while (true) {
                    if (active && i >= this.sides) {
                        break;
                    }

                    // The upper cap walks points 0 to sides-1 in order, and every corner uses the
                    // top axis normal.
                    topFace.addPointIndex(i);
                    topFace.addNormalIndex(topAxisIndex);
                    ++i;
                    active = true;
                }
            }

            if (cap2) {
                topFace = new IndexedShape();
                shape.addItem(topFace);

                active = !test;
                i = 0;
                while (true) {
                    if (active && i >= this.sides) {
                        break;
                    }

                    // The lower cap walks its ring backwards, which reverses its winding compared
                    // with the top: with 4 sides the order is 7, 6, 5, 4.
                    topFace.addPointIndex(2 * this.sides - 1 - i);
                    topFace.addNormalIndex(bottomAxisIndex);
                    ++i;
                    active = true;
                }
            }

            mesh.finish();
            return mesh;
        }

        return null;
    }
}
