package unnamed;

import geometry.Point22;

import java.util.ArrayList;
import java.util.List;

/**
 * Footprints of shapes on the ground plane.
 */
public final class Footprints {

    private Footprints() {
    }

    private static double cross(Point22 o, Point22 a, Point22 b) {
        // Positive for a counter-clockwise turn o, a, b; negative for a clockwise turn; zero when
        // the three points are collinear.
        return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
    }

    /**
     * The convex hull of the points (Andrew's monotone chain), counter-clockwise, without repeating the first
     * point; fewer than three distinct points are returned as they are.
     */
    public static List<Point22> hull(List<Point22> points) {
        List<Point22> sorted = new ArrayList<>(points);
        // Sorts by x, then by y; both chains below rely on this order.
        sorted.sort((p, q) -> p.x != q.x ? Double.compare(p.x, q.x) : Double.compare(p.y, q.y));
        if (sorted.size() < 3) {
            return sorted;
        }
        // Makes room for both chains, because the upper chain starts again from the last point.
        Point22[] hull = new Point22[2 * sorted.size()];
        int k = 0;
        for (Point22 p : sorted) {
            // Pops every point that does not make a strict left turn, so collinear points and
            // duplicates are dropped.
            while (k >= 2 && cross(hull[k - 2], hull[k - 1], p) <= 0) {
                k--;
            }
            hull[k++] = p;
        }
        // The bound lower keeps the finished lower chain from being popped.
        for (int i = sorted.size() - 2, lower = k + 1; i >= 0; i--) {
            Point22 p = sorted.get(i);
            while (k >= lower && cross(hull[k - 2], hull[k - 1], p) <= 0) {
                k--;
            }
            hull[k++] = p;
        }
        // The last point repeats the first and is left out. Example: a square of four points ends
        // with k = 5 and returns 4 points.
        List<Point22> result = new ArrayList<>(k - 1);
        for (int i = 0; i < k - 1; i++) {
            result.add(hull[i]);
        }
        return result;
    }
}
