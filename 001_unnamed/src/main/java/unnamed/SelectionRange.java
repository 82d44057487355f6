package unnamed;

import geometry.Point3dExt;

import java.util.List;

/**
 * A region of the world that a selection takes in: the box between two corners. A shape is taken when one of its
 * points lies in the box or one of its edges passes through it.
 */
public class SelectionRange {

    private final BoundingBox2 box;

    /** The range of the box between the two corners. */
    public SelectionRange(Point3dExt corner0, Point3dExt corner1) {
        // Min and max are taken per axis, so the corners may come in any order; (1,5,0) and
        // (3,2,4) give (1,2,0) to (3,5,4).
        box = new BoundingBox2(Math.min(corner0.x, corner1.x), Math.min(corner0.y, corner1.y),
                Math.min(corner0.z, corner1.z), Math.max(corner0.x, corner1.x), Math.max(corner0.y, corner1.y),
                Math.max(corner0.z, corner1.z));
    }

    /** The range of the box (copied). */
    public SelectionRange(BoundingBox2 box) {
        this.box = new BoundingBox2(box);
    }

    public BoundingBox2 getBox() {
        return new BoundingBox2(box);
    }

    /** Whether the point lies in the range. */
    public boolean contains(Point3dExt point) {
        return point != null && box.contains(point.x, point.y, point.z);
    }

    /**
     * Whether the polyline through the points touches the range: one of its points lies in it or one of its edges
     * passes through it; closed joins the last point back to the first.
     */
    public boolean containsAny(List<Point3dExt> points, boolean closed) {
        // An invalid box touches nothing.
        if (points == null || points.isEmpty() || !box.isValid()) {
            return false;
        }
        // Points are tested first; edges only matter when every point lies outside.
        for (Point3dExt p : points) {
            if (contains(p)) {
                return true;
            }
        }
        int n = points.size();
        // Example: 4 points give 3 edges when open and 4 when closed; two points give one edge
        // even when closed, since a closing edge would repeat it.
        int edges = closed && n > 2 ? n : n - 1;
        for (int i = 0; i < edges; i++) {
            if (crossesSegment(points.get(i), points.get((i + 1) % n))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the segment from a to b passes through the range (slab clipping of the segment against the box). */
    public boolean crossesSegment(Point3dExt a, Point3dExt b) {
        if (a == null || b == null || !box.isValid()) {
            return false;
        }
        Point3dExt min = box.getMin();
        Point3dExt max = box.getMax();
        double[] start = { a.x, a.y, a.z };
        double[] delta = { b.x - a.x, b.y - a.y, b.z - a.z };
        double[] lo = { min.x, min.y, min.z };
        double[] hi = { max.x, max.y, max.z };
        double t0 = 0.0;
        double t1 = 1.0;
        for (int i = 0; i < 3; i++) {
            // A segment parallel to this slab is outside unless its coordinate lies between the
            // bounds, ends included.
            if (delta[i] == 0.0) {
                if (start[i] < lo[i] || start[i] > hi[i]) {
                    return false;
                }
                continue;
            }
            double u0 = (lo[i] - start[i]) / delta[i];
            double u1 = (hi[i] - start[i]) / delta[i];
            // t0 and t1 keep the part of the segment, from 0 at a to 1 at b, that lies inside
            // every slab so far; t0 equal to t1 still counts as a touch.
            t0 = Math.max(t0, Math.min(u0, u1));
            t1 = Math.min(t1, Math.max(u0, u1));
            if (t0 > t1) {
                return false;
            }
        }
        return true;
    }
}
