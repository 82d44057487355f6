package unnamed;

import geometry.Point3dExt;

import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Finds the edge of a polygon nearest to a point.
 */
public final class EdgeFinder {

    private EdgeFinder() {
    }

    /**
     * @param p the point
     * @param corners the corners of the polygon, in order
     * @param closed whether the last corner joins the first
     * @return the nearest edge, null if the polygon has fewer than two corners
     */
    public static EdgeHit nearestEdge(Tuple3d p, List<? extends Tuple3f> corners, boolean closed) {
        int n = corners.size();
        // A null point also gives null.
        if (p == null || n < 2) {
            return null;
        }
        // A closed polygon has one more edge, from the last corner back to the first; (i + 1) % n
        // below makes that wrap.
        int edges = closed ? n : n - 1;
        EdgeHit best = null;
        for (int i = 0; i < edges; i++) {
            Tuple3f a = corners.get(i);
            Tuple3f b = corners.get((i + 1) % n);
            double dx = b.x - a.x;
            double dy = b.y - a.y;
            double dz = b.z - a.z;
            double lengthSquared = dx * dx + dy * dy + dz * dz;
            double t = 0;
            // A zero-length edge (a repeated corner) keeps t = 0, so its nearest point is the
            // corner and nothing is divided by zero.
            if (lengthSquared > 0) {
                t = ((p.x - a.x) * dx + (p.y - a.y) * dy + (p.z - a.z) * dz) / lengthSquared;
                // Clamped so the nearest point stays on the segment, not on the line beyond its
                // ends. Example: a (0,0,0), b (2,0,0), p (1,1,0) give t 0.5, point (1,0,0),
                // distance 1.
                t = Math.max(0, Math.min(1, t));
            }
            Point3dExt nearest = new Point3dExt(a.x + t * dx, a.y + t * dy, a.z + t * dz);
            double distance = nearest.distance(new Point3dExt(p));
            // Strict comparison: on a tie the edge with the lower index is kept.
            if (best == null || distance < best.getDistance()) {
                best = new EdgeHit(i, nearest, distance);
            }
        }
        return best;
    }
}
