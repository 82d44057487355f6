package unnamed;

import geometry.Point3dExt;

import java.util.List;

/**
 * Hit tests of a picked point against the points, segments, polylines and boxes of a feature selection. The
 * tolerance is in pixels of the projection, turned into a distance in the world at the depth of the reference
 * point (or of the tested point); without a projection it is a distance in the world.
 */
final class HitTester {

    private HitTester() {
    }

    /** The world distance that the tolerance in pixels covers at the point's depth. */
    static double worldTolerance(double tolerance, Context projection, Point3dExt at) {
        if (projection == null || at == null) {
            return tolerance;
        }
        // The pixel tolerance is divided by the scale at the point. With 5 pixels and a scale of
        // 2.5, the world tolerance is 2. A scale of 0 or less leaves the tolerance as a world
        // distance.
        double scale = projection.scaleAt(at, null);
        return scale > 0 ? tolerance / scale : tolerance;
    }

    /**
     * The distance in pixels from the pixel (x, y) to where the render context shows the world point, when it is
     * within the tolerance (pixels); infinite when it is farther or can't be shown.
     */
    static double pick(int x, int y, Point3dExt point, RenderContext context, double tolerance) {
        geometry.Point22 p = point != null && context != null ? context.project(point) : null;
        if (p == null) {
            return Double.POSITIVE_INFINITY;
        }
        double distance = Math.hypot(p.x - x, p.y - y);
        // The distance is returned so that callers can rank picks. Anything outside the tolerance
        // reads as infinite.
        return distance <= tolerance ? distance : Double.POSITIVE_INFINITY;
    }

    /** The point of the segment p1-p2 (of the whole line when not clamped) nearest to the target. */
    static Point3dExt nearestOnSegment(Point3dExt target, Point3dExt p1, Point3dExt p2, boolean clamp) {
        double dx = p2.x - p1.x, dy = p2.y - p1.y, dz = p2.z - p1.z;
        double lengthSquared = dx * dx + dy * dy + dz * dz;
        // A zero-length segment keeps t at 0, which returns p1 and avoids dividing by zero.
        double t = 0.0;
        if (lengthSquared > 0) {
            // t is 0 at p1 and 1 at p2. For p1 (0,0,0), p2 (10,0,0) and target (15,3,0), t is 1.5:
            // clamped this gives (10,0,0), unclamped (15,0,0).
            t = ((target.x - p1.x) * dx + (target.y - p1.y) * dy + (target.z - p1.z) * dz) / lengthSquared;
            if (clamp) {
                t = Math.max(0.0, Math.min(1.0, t));
            }
        }
        return new Point3dExt(p1.x + t * dx, p1.y + t * dy, p1.z + t * dz);
    }

    /** Whether the point is within the tolerance of the target. */
    static boolean hitTest(Point3dExt target, Point3dExt point, Context projection, double tolerance,
            FeatureSelection owner) {
        if (target == null || point == null || (owner != null && owner.hidden)) {
            return false;
        }
        return target.distance(point) <= worldTolerance(tolerance, projection, point);
    }

    /**
     * Whether the segment p1-p2 passes within the tolerance of the target.
     *
     * @param nearest receives the nearest point of the segment when not null
     * @param clamp   test the segment only (true) or the whole line through p1 and p2
     */
    static boolean hitTestSegment(Point3dExt target, Point3dExt p1, Point3dExt p2, Point3dExt nearest, boolean clamp,
            Context projection, Point3dExt reference, double tolerance, FeatureSelection owner) {
        if (target == null || p1 == null || p2 == null || (owner != null && owner.hidden)) {
            return false;
        }
        Point3dExt on = nearestOnSegment(target, p1, p2, clamp);
        // The nearest point is written even when the test misses.
        if (nearest != null) {
            nearest.set(on);
        }
        // The tolerance is scaled at the reference's depth when one is given, else at the nearest
        // point.
        Point3dExt depth = reference != null ? reference : on;
        return target.distance(on) <= worldTolerance(tolerance, projection, depth);
    }

    /**
     * Whether the polyline through the points passes within the tolerance of the target; the line is closed
     * (last point back to the first) when the owner's shape is closed. A hidden owner is only tested when forced.
     */
    static boolean hitTestList(Point3dExt target, List<Point3dExt> points, Point3dExt nearest, boolean force,
            Context projection, Point3dExt reference, double tolerance, FeatureSelection owner) {
        if (target == null || points == null || points.isEmpty()) {
            return false;
        }
        // Only this test lets force override a hidden owner; the other tests always skip hidden
        // owners.
        if (owner != null && owner.hidden && !force) {
            return false;
        }
        // A single point is tested as a point, with the same depth rule as the segments.
        if (points.size() == 1) {
            Point3dExt only = points.get(0);
            if (nearest != null && only != null) {
                nearest.set(only);
            }
            return only != null && target.distance(only) <= worldTolerance(tolerance, projection,
                    reference != null ? reference : only);
        }
        // Closing needs at least three points, because with two the closing segment would repeat
        // the only one.
        boolean closed = owner != null && owner.closed && points.size() > 2;
        int segments = closed ? points.size() : points.size() - 1;
        double best = Double.POSITIVE_INFINITY;
        Point3dExt bestPoint = null;
        for (int i = 0; i < segments; i++) {
            Point3dExt p1 = points.get(i);
            // The modulo reaches back to the first point only on the closing segment, which exists
            // only when closed.
            Point3dExt p2 = points.get((i + 1) % points.size());
            // Segments touching a null point are skipped. If every segment is skipped, the test
            // misses and nearest is left untouched.
            if (p1 == null || p2 == null) {
                continue;
            }
            Point3dExt on = nearestOnSegment(target, p1, p2, true);
            double distance = target.distance(on);
            // The strict comparison keeps the first segment among equally near ones.
            if (distance < best) {
                best = distance;
                bestPoint = on;
            }
        }
        if (bestPoint == null) {
            return false;
        }
        if (nearest != null) {
            nearest.set(bestPoint);
        }
        // The tolerance is checked once, against the best distance, at the depth of the reference
        // or of the best point.
        return best <= worldTolerance(tolerance, projection, reference != null ? reference : bestPoint);
    }

    /**
     * Whether the target lies in the box with the corners p1 and p2.
     *
     * @param nearest receives the target clamped into the box when not null
     * @param grow    widen the box by the tolerance on each side
     */
    static boolean hitTestArea(Point3dExt target, Point3dExt p1, Point3dExt p2, Point3dExt nearest, boolean grow,
            Context projection, Point3dExt reference, double tolerance, FeatureSelection owner) {
        if (target == null || p1 == null || p2 == null || (owner != null && owner.hidden)) {
            return false;
        }
        // The margin is the world tolerance, so the box grows by the same distance on every side.
        // Without grow the box is exact.
        double margin = grow ? worldTolerance(tolerance, projection, reference != null ? reference : target) : 0.0;
        double minX = Math.min(p1.x, p2.x) - margin, maxX = Math.max(p1.x, p2.x) + margin;
        double minY = Math.min(p1.y, p2.y) - margin, maxY = Math.max(p1.y, p2.y) + margin;
        double minZ = Math.min(p1.z, p2.z) - margin, maxZ = Math.max(p1.z, p2.z) + margin;
        if (nearest != null) {
            // The target is clamped into the grown box, so nearest is written even when the target
            // lies outside.
            nearest.set(Math.max(minX, Math.min(maxX, target.x)), Math.max(minY, Math.min(maxY, target.y)),
                    Math.max(minZ, Math.min(maxZ, target.z)));
        }
        // The bounds are inclusive, so a flat box (two equal coordinates) is still hit by a target
        // lying in its plane.
        return target.x >= minX && target.x <= maxX && target.y >= minY && target.y <= maxY
                && target.z >= minZ && target.z <= maxZ;
    }
}
