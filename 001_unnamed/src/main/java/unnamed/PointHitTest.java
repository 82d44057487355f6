package unnamed;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;

import java.util.List;

import org.jogamp.vecmath.Tuple3d;

/**
 * Picks the point or the edge of a shape under a pixel of a view: the world points are projected
 * to the view's pixels and compared with the pixel, within a tolerance in pixels.
 */
public final class PointHitTest {

    private PointHitTest() {
    }

    /**
     * The index of the point shown at the pixel (x, y) within tolerance pixels, -1 if none: the
     * nearest one when nearest is set, else the first one. The points are moved by the transform
     * first when one is given.
     */
    public static int nearestVertex(int x, int y, List<? extends Tuple3d> points, Matrix4dExt transform,
            boolean nearest, Context context, double tolerance) {
        // Null points or context give -1.
        if (points == null || context == null) {
            return -1;
        }
        int found = -1;
        // Starting at the tolerance keeps farther points out. With nearest set, because of <=, a
        // later point at the same distance wins the tie.
        double best = tolerance;
        for (int i = 0; i < points.size(); i++) {
            Point22 p = pixel(points.get(i), transform, context);
            // Null points and points with no pixel are skipped.
            if (p == null) {
                continue;
            }
            double d = Math.hypot(p.x - x, p.y - y);
            if (d <= best) {
                found = i;
                if (!nearest) {
                    return i;
                }
                best = d;
            }
        }
        return found;
    }

    /**
     * The index i of the edge from point i to point i + 1 (the last back to the first) shown
     * nearest to the pixel (x, y), within tolerance pixels; -1 if none.
     */
    public static int nearestEdge(int x, int y, List<? extends Tuple3d> points, Matrix4dExt transform,
            Context context, double tolerance) {
        // With two points, edges 0 and 1 are the same segment, and the <= lets edge 1 win the tie.
        if (points == null || context == null || points.size() < 2) {
            return -1;
        }
        int found = -1;
        double best = tolerance;
        int count = points.size();
        for (int i = 0; i < count; i++) {
            Point22 a = pixel(points.get(i), transform, context);
            Point22 b = pixel(points.get((i + 1) % count), transform, context);
            if (a == null || b == null) {
                continue;
            }
            double d = segmentDistance(x, y, a, b);
            if (d <= best) {
                found = i;
                best = d;
            }
        }
        return found;
    }

    private static Point22 pixel(Tuple3d point, Matrix4dExt transform, Context context) {
        if (point == null) {
            return null;
        }
        // Works on a copy so the caller's point is not moved by the transform.
        Point3dExt p = new Point3dExt(point);
        if (transform != null) {
            transform.transform(p);
        }
        return context.project(p);
    }

    /** Distance of the pixel from the segment a-b on screen. */
    private static double segmentDistance(double x, double y, Point22 a, Point22 b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double length2 = dx * dx + dy * dy;
        // t is where the pixel falls along a-b, clamped to the segment; a zero-length segment uses
        // a. For a=(0,0), b=(10,0) and pixel (15,3): t=1, distance √34 ≈ 5.83.
        double t = length2 > 0.0 ? ((x - a.x) * dx + (y - a.y) * dy) / length2 : 0.0;
        t = Math.max(0.0, Math.min(1.0, t));
        return Math.hypot(a.x + t * dx - x, a.y + t * dy - y);
    }
}
