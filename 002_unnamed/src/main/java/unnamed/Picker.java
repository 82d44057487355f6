package unnamed;

import geometry.Point22;
import geometry.Point3dExt;
import geometry.Tuple3;

import java.util.List;

import javafx.util.Pair;

import org.jogamp.vecmath.Matrix4d;

/**
 * Picking on screen: finds the point of a list that is drawn nearest to a pixel, within a
 * tolerance in pixels. Points are moved by an optional transform (model to world) and projected
 * with the render context's camera.
 */
public final class Picker {

    private Picker() {
    }

    /** The pixel distance from (x, y) to where the world point (px, py, pz) is drawn. */
    private static double screenDistanceTo(double x, double y, Tuple3 p, Matrix4d transform, RenderContext context) {
        // The point is built fresh, so transforming it never alters the caller's tuple.
        Point3dExt world = new Point3dExt(p.getXd(), p.getYd(), p.getZd());
        if (transform != null) {
            // Transforming a point applies the full matrix, translation included.
            transform.transform(world);
        }
        Point22 screen = context.project(world);
        double dx = screen.x - x;
        double dy = screen.y - y;
        // Euclidean pixel distance: for example, offsets 3 and 4 give 5.
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** The pixel distance from the screen point to where the point p, moved by transform, is drawn. */
    public static double screenDistance(Point22 screenPoint, Tuple3 p, Matrix4d transform, RenderContext context) {
        return screenDistanceTo(screenPoint.x, screenPoint.y, p, transform, context);
    }

    /** As above, for a point drawn in a 3D view. */
    public static double screenDistance(Point22 screenPoint, Tuple3 p, Matrix4d transform, Context context) {
        Point3dExt world = new Point3dExt(p.getXd(), p.getYd(), p.getZd());
        if (transform != null) {
            transform.transform(world);
        }
        Point22 screen = context.project(world);
        // Math.hypot gives the root of the sum of squares without overflow in the intermediate
        // squares.
        return Math.hypot(screen.x - screenPoint.x, screen.y - screenPoint.y);
    }

    /**
     * The index of the point drawn nearest to pixel (x, y) and its distance in pixels, or null
     * when none is within tolerance.
     */
    public static Pair<Integer, Double> pickNearest(int x, int y, List<? extends Tuple3> points, Matrix4d transform,
            RenderContext context, double tolerance) {
        if (points == null || context == null) {
            return null;
        }
        // -1 means nothing has been found yet. bestDistance starts at infinity, so the first point
        // within tolerance wins.
        int best = -1;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (int i = 0; i < points.size(); i++) {
            Tuple3 p = points.get(i);
            // Null entries are skipped but keep their slot, so the returned index still refers to
            // the caller's list.
            if (p == null) {
                continue;
            }
            double d = screenDistanceTo(x, y, p, transform, context);
            // A point exactly at tolerance counts. The strict < keeps the earlier point on equal
            // distances. A negative or NaN tolerance matches nothing.
            if (d <= tolerance && d < bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        return best < 0 ? null : new Pair<>(best, bestDistance);
    }

    /**
     * Gives the same result as pickNearest.
     */
    public static Pair<Integer, Double> pickPolygon(int x, int y, List<? extends Tuple3> points, Matrix4d transform,
            RenderContext context, double tolerance) {
        return pickNearest(x, y, points, transform, context, tolerance);
    }

    /**
     * Gives the same result as pickNearest.
     */
    public static Pair<Integer, Double> pickClosest(int x, int y, List<? extends Tuple3> points, Matrix4d transform,
            RenderContext context, double tolerance) {
        return pickNearest(x, y, points, transform, context, tolerance);
    }

    /** As above, for the points drawn in a 3D view: the nearest within tolerance pixels and its distance, or null. */
    public static Pair<Integer, Double> pickClosest(int x, int y, List<? extends Tuple3> points, Matrix4d transform,
            Context context, double tolerance) {
        if (points == null || context == null) {
            return null;
        }
        int best = -1;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (int i = 0; i < points.size(); i++) {
            Tuple3 p = points.get(i);
            if (p == null) {
                continue;
            }
            Point3dExt world = new Point3dExt(p.getXd(), p.getYd(), p.getZd());
            if (transform != null) {
                transform.transform(world);
            }
            Point22 screen = context.project(world);
            double d = Math.hypot(screen.x - x, screen.y - y);
            // The same rule as pickNearest: within tolerance, with the earlier index winning ties.
            if (d <= tolerance && d < bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        return best < 0 ? null : new Pair<>(best, bestDistance);
    }

    /** The index of the point drawn nearest to pixel (x, y) within tolerance, or -1. */
    public static int pick(int x, int y, List<? extends Tuple3> points, Matrix4d transform, RenderContext context,
            double tolerance) {
        Pair<Integer, Double> picked = pickNearest(x, y, points, transform, context, tolerance);
        // -1 also results when points or context is null.
        return picked == null ? -1 : picked.getKey();
    }

    /**
     * The pixel distance from (x, y) to where the world point (px, py, pz) is drawn, or positive
     * infinity when it is farther than maxDist.
     */
    public static double distanceToScreenPoint(int x, int y, double px, double py, double pz, RenderContext context,
            double maxDist) {
        if (context == null) {
            return Double.POSITIVE_INFINITY;
        }
        double d = screenDistanceTo(x, y, new Point3dExt(px, py, pz), null, context);
        // Infinity sorts after every real distance, so a minimum taken over several calls ignores
        // out-of-range points. A null context gives infinity too.
        return d <= maxDist ? d : Double.POSITIVE_INFINITY;
    }
    // Hit tests of a map feature. The tolerance is in pixels where the render context has a camera image (the
    // points are compared where they are drawn), else a distance in the world.

    private static boolean onScreen(RenderContext context) {
        // A context with zero width or height has no camera image, so comparisons fall back to
        // world distances.
        return context != null && context.getWidth() > 0 && context.getHeight() > 0;
    }

    /** The point as compared: its pixel (x, y, 0) on screen, else its world coordinates. */
    private static double[] coords(Point3dExt p, RenderContext context) {
        if (onScreen(context)) {
            Point22 pixel = context.project(p);
            // z is 0, so the three-component helpers below serve pixels and world points alike.
            return new double[] {pixel.x, pixel.y, 0.0};
        }
        return new double[] {p.x, p.y, p.z};
    }

    private static double distance(double[] a, double[] b) {
        double dx = a[0] - b[0], dy = a[1] - b[1], dz = a[2] - b[2];
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** The parameter (0 at p1, 1 at p2, clamped to the segment when asked) of the point of line p1-p2 nearest to t. */
    private static double nearestParameter(double[] t, double[] p1, double[] p2, boolean clamp) {
        double dx = p2[0] - p1[0], dy = p2[1] - p1[1], dz = p2[2] - p1[2];
        double lengthSquared = dx * dx + dy * dy + dz * dz;
        // A zero-length segment (p1 equal to p2) has no direction. Parameter 0 takes p1 as the
        // nearest point and avoids dividing by zero.
        if (lengthSquared == 0.0) {
            return 0.0;
        }
        // The projection of t-p1 onto p2-p1, divided by the squared length. For example, p1
        // (0,0,0), p2 (2,0,0) and t (1,5,0) give u = 2/4 = 0.5.
        double u = ((t[0] - p1[0]) * dx + (t[1] - p1[1]) * dy + (t[2] - p1[2]) * dz) / lengthSquared;
        // Unclamped, u falls outside 0..1 for targets beyond the ends, which treats the whole line
        // as the segment.
        return clamp ? Math.max(0.0, Math.min(1.0, u)) : u;
    }

    private static double[] at(double[] p1, double[] p2, double u) {
        return new double[] {p1[0] + u * (p2[0] - p1[0]), p1[1] + u * (p2[1] - p1[1]), p1[2] + u * (p2[2] - p1[2])};
    }

    /** Whether point is drawn within the tolerance of target. */
    public static boolean matchesPoint(Point3dExt target, Point3dExt point, RenderContext context, double tolerance,
            MapFeature feature) {
        if (target == null || point == null) {
            return false;
        }
        // Both points go through coords, so they are compared in the same space, pixels or world.
        return distance(coords(target, context), coords(point, context)) <= tolerance;
    }

    /**
     * Whether the segment p1-p2 (the whole line through them when not clamped) passes within the tolerance of
     * target; nearest, when given, receives the point of the segment nearest to target.
     */
    public static boolean matchesRange(Point3dExt target, Point3dExt p1, Point3dExt p2, Point3dExt nearest,
            boolean clamp, RenderContext context, Point3dExt reference, double tolerance, MapFeature feature) {
        if (target == null || p1 == null || p2 == null) {
            return false;
        }
        double[] t = coords(target, context), a = coords(p1, context), b = coords(p2, context);
        double u = nearestParameter(t, a, b, clamp);
        if (nearest != null) {
            // u is found in the compared space but applied to the world ends, so nearest lies at
            // that fraction along the world segment.
            nearest.set(p1.x + u * (p2.x - p1.x), p1.y + u * (p2.y - p1.y), p1.z + u * (p2.z - p1.z));
        }
        return distance(t, at(a, b, u)) <= tolerance;
    }

    /**
     * Whether target lies in the box with the corners p1 and p2, widened by the tolerance on each side when grow is
     * set; nearest, when given, receives target clamped into the box (in the world).
     */
    public static boolean matchesRangeInverse(Point3dExt target, Point3dExt p1, Point3dExt p2, Point3dExt nearest,
            boolean grow, RenderContext context, Point3dExt reference, double tolerance, MapFeature feature) {
        if (target == null || p1 == null || p2 == null) {
            return false;
        }
        if (nearest != null) {
            // The clamp works on world coordinates, apart from the test below, so nearest is
            // filled even when target lies outside the box.
            nearest.set(Math.max(Math.min(p1.x, p2.x), Math.min(Math.max(p1.x, p2.x), target.x)),
                    Math.max(Math.min(p1.y, p2.y), Math.min(Math.max(p1.y, p2.y), target.y)),
                    Math.max(Math.min(p1.z, p2.z), Math.min(Math.max(p1.z, p2.z), target.z)));
        }
        double[] t = coords(target, context), a = coords(p1, context), b = coords(p2, context);
        // The tests below use strict comparisons for outside, so a point exactly on an edge counts
        // as inside.
        double margin = grow ? tolerance : 0.0;
        for (int i = 0; i < 3; i++) {
            // On screen all third components are 0, so only x and y can reject the target.
            if (t[i] < Math.min(a[i], b[i]) - margin || t[i] > Math.max(a[i], b[i]) + margin) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the polyline through the points passes within the tolerance of target; closed joins the last point
     * back to the first. nearest, when given, receives the point of the polyline nearest to target.
     */
    public static boolean matchesList(Point3dExt target, List<Point3dExt> points, Point3dExt nearest, boolean closed,
            RenderContext context, Point3dExt reference, double tolerance, MapFeature feature) {
        if (target == null || points == null || points.isEmpty()) {
            return false;
        }
        if (points.size() == 1) {
            // A single point becomes a zero-length segment, so this is a plain point-distance
            // test.
            return matchesRange(target, points.get(0), points.get(0), nearest, true, context, reference, tolerance,
                    feature);
        }
        double[] t = coords(target, context);
        // Two points make one segment whether closed or not, since closing them would repeat that
        // segment back. For example, four points give four segments when closed and three when
        // open.
        int segments = closed && points.size() > 2 ? points.size() : points.size() - 1;
        double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < segments; i++) {
            Point3dExt p1 = points.get(i);
            // The modulo makes the last closed segment run from the final point back to point 0.
            Point3dExt p2 = points.get((i + 1) % points.size());
            if (p1 == null || p2 == null) {
                // A null point skips the segments on both sides of it. If every segment is
                // skipped, best stays infinite and nothing matches.
                continue;
            }
            double[] a = coords(p1, context), b = coords(p2, context);
            double u = nearestParameter(t, a, b, true);
            double d = distance(t, at(a, b, u));
            // The strict < keeps the first of equally near segments for nearest.
            if (d < best) {
                best = d;
                if (nearest != null) {
                    nearest.set(p1.x + u * (p2.x - p1.x), p1.y + u * (p2.y - p1.y), p1.z + u * (p2.z - p1.z));
                }
            }
        }
        return best <= tolerance;
    }
}
