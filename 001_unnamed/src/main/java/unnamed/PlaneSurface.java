package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;

/**
 * A flat four-sided contour given by three consecutive corners a, b, c; the fourth corner is a + c - b (a
 * parallelogram, a rectangle when the corners come from a rectangle). The contour's frame has its origin at a, its
 * x axis along a to b and its normal along (b - a) x (c - b).
 */
public class PlaneSurface extends EdgeTableContour {

    private static final int CORNERS = 4;

    private final Projector surface = new Projector();
    private final boolean ready;

    public PlaneSurface(Tuple3f a, Tuple3f b, Tuple3f c) {
        this(new Point3dExt(a.x, a.y, a.z), new Point3dExt(b.x, b.y, b.z), new Point3dExt(c.x, c.y, c.z));
    }

    public PlaneSurface(Tuple3d a, Tuple3d b, Tuple3d c) {
        Vector3d ab = new Vector3d(b.x - a.x, b.y - a.y, b.z - a.z);
        Vector3d bc = new Vector3d(c.x - b.x, c.y - b.y, c.z - b.z);
        Vector3d normal = new Vector3d();
        normal.cross(ab, bc);
        // Not ready when a equals b or c lies on the line through a and b, since no plane frame
        // exists.
        ready = ab.length() > 0 && normal.length() > 0;
        // Vertex storage is allocated even for a degenerate contour, which then keeps zero bounds.
        allocate(CORNERS);
        if (!ready) {
            minX = minY = maxX = maxY = 0f;
            return;
        }
        Vector3d inPlane = new Vector3d();
        // The result is the part of bc at right angles to ab, so the local y axis points from ab
        // toward c.
        inPlane.cross(normal, ab);
        surface.setOrigin(a);
        surface.setAxes(new Vector3Ext(ab), new Vector3Ext(inPlane), false, false);

        double[][] corners = {
                {a.x, a.y, a.z},
                {b.x, b.y, b.z},
                {c.x, c.y, c.z},
                {a.x + c.x - b.x, a.y + c.y - b.y, a.z + c.z - b.z}};
        for (int i = 0; i < CORNERS; i++) {
            double[] p = corners[i];
            // Corners go in the order a, b, c, fourth, which getVertexOrder repeats.
            setVertex(i, surface, p[0], p[1], p[2]);
        }
        computeEdges();
    }

    /**
     * Whether a closed path of four corners (a fifth point repeating the first is allowed) is a rectangle: its
     * opposite sides and its diagonals are equally long within the tolerance.
     */
    public static boolean isRectangular(List<? extends Tuple3f> path, double tolerance) {
        if (path == null) {
            return false;
        }
        int count = path.size();
        // A fifth point counts only as a repeat of the first; any other five-point path is
        // rejected.
        if (count == 5 && distance(path.get(0), path.get(4)) <= tolerance) {
            count = 4;
        }
        if (count != 4) {
            return false;
        }
        Tuple3f p0 = path.get(0), p1 = path.get(1), p2 = path.get(2), p3 = path.get(3);
        double side01 = distance(p0, p1), side12 = distance(p1, p2);
        double side23 = distance(p2, p3), side30 = distance(p3, p0);
        // Zero-length sides are rejected so that repeated points are not taken for a rectangle.
        if (side01 <= tolerance || side12 <= tolerance) {
            return false;
        }
        // Only lengths are compared: equal opposite sides give a parallelogram, and equal
        // diagonals make it a rectangle.
        return Math.abs(side01 - side23) <= tolerance
                && Math.abs(side12 - side30) <= tolerance
                && Math.abs(distance(p0, p2) - distance(p1, p3)) <= tolerance;
    }

    /** Whether the fourth point lies within the tolerance of the plane through the first three. */
    public static boolean isPlanar(Tuple3d p1, Tuple3d p2, Tuple3d p3, Tuple3d p4, double tolerance) {
        Vector3d a = new Vector3d(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z);
        Vector3d b = new Vector3d(p3.x - p1.x, p3.y - p1.y, p3.z - p1.z);
        Vector3d normal = new Vector3d();
        normal.cross(a, b);
        double length = normal.length();
        // The first three points lie on one line, so there is no plane to test against.
        if (length == 0) {
            return false;
        }
        // Dividing by the normal's length gives a true distance: with normal (0,0,1), a fourth
        // point at z=0.5 gives 0.5.
        double offset = ((p4.x - p1.x) * normal.x + (p4.y - p1.y) * normal.y + (p4.z - p1.z) * normal.z) / length;
        return Math.abs(offset) <= tolerance;
    }

    private static double distance(Tuple3f a, Tuple3f b) {
        double dx = a.x - b.x, dy = a.y - b.y, dz = a.z - b.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public Projector getSurface() {
        return ready ? surface : null;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /** Point in the (convex) quadrilateral, in local coordinates: on the same side of every edge. */
    @Override
    public boolean containsPoint(double x, double y) {
        if (!ready) {
            return false;
        }
        int sign = 0;
        for (int i = 0; i < CORNERS; i++) {
            // The sign shows which side of edge i the point lies on. Zero, on an edge line, is
            // skipped, so boundary points count as inside with either winding.
            double cross = dirX[i] * (y - ys[i]) - dirY[i] * (x - xs[i]);
            int s = cross > 0 ? 1 : cross < 0 ? -1 : 0;
            if (s != 0) {
                if (sign != 0 && s != sign) {
                    return false;
                }
                sign = s;
            }
        }
        return true;
    }

    @Override
    public List<Integer> getVertexOrder() {
        return List.of(0, 1, 2, 3);
    }
}
