package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;

import geometry.Point2;
import geometry.Point3dExt;
import javafx.util.Pair;

/**
 * Helpers for point sets that should lie in a plane or along a polyline: their bounds, a
 * flatness test, the nearest point, and locating a distance along a polyline.
 */
public final class Planarity {

    private Planarity() {}

    /** The bounding box of the points. */
    public static BoundingBox2 boundsOf(final Collection<?> points) {
        return new BoundingBox2().include(points);
    }

    /**
     * True if the points, given as x, y, z triples, all lie within maxDeviation of their best-fit
     * plane. Fewer than four points, and points on one line, are always planar.
     */
    public static boolean isPlanar(final double[] xyz, final double maxDeviation) {
        // Any values after the last full x, y, z triple are ignored; a length of 10 gives three
        // points.
        final int n = xyz.length / 3;
        // Any three points lie in one plane, so no fit is needed.
        if (n < 4) {
            return true;
        }
        final List<Point3dExt> points = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            points.add(new Point3dExt(xyz[3 * i], xyz[3 * i + 1], xyz[3 * i + 2]));
        }
        final Projector plane = Projector.create(points, false);
        // No plane could be fitted, so the points are reported as planar rather than failing.
        if (plane == null) {
            return true;
        }
        for (final Point3dExt p : points) {
            if (Math.abs(plane.localZ(p.x, p.y, p.z)) > maxDeviation) {
                return false;
            }
        }
        return true;
    }

    /** The point of the list closest to target, or null for an empty list. */
    public static <T extends Tuple3d> T nearest(final List<T> points, final Tuple3d target) {
        T best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (final T p : points) {
            final double dx = p.x - target.x;
            final double dy = p.y - target.y;
            final double dz = p.z - target.z;
            // Squared distances are compared, which gives the same order without a square root;
            // strict less-than keeps the first of equal points.
            final double d = dx * dx + dy * dy + dz * dz;
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    /**
     * Locates the point at the given distance along a polyline of Point2 points: the index of the
     * segment's first point and the distance from that point. Null if the distance is negative or
     * beyond the polyline's end.
     */
    public static Pair<Integer, Double> findNearest(final List<?> polyline, final double distance) {
        if (distance < 0.0) {
            return null;
        }
        double walked = 0.0;
        // With fewer than two points there are no segments, and the result is null.
        for (int i = 0; i + 1 < polyline.size(); i++) {
            final Point2 a = (Point2) polyline.get(i);
            final Point2 b = (Point2) polyline.get(i + 1);
            final double dx = b.getX() - a.getX();
            final double dy = b.getY() - a.getY();
            final double dz = b.getZ() - a.getZ();
            final double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A distance exactly at a joint falls in the earlier segment: with segment lengths 3
            // and 4, a distance of 3 gives (0, 3.0).
            if (distance <= walked + length) {
                return new Pair<>(i, distance - walked);
            }
            walked += length;
        }
        return null;
    }
}
