package unnamed;

import annotations.NonNull;
import geometry.Axis;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.List;
import java.util.function.BiPredicate;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;

/**
 * Compute boundary extents for a set of points using a best-fit plane.
 */
@SuppressWarnings("unchecked")
public class PlaneExtents {

    /**
     * Fit a plane through the points, with its normal oriented along the cross
     * product of the first and last points.
     *
     * @param points coordinates
     * @return the fitted plane, or null if it cannot be built
     */
    public static Projector planeFromPoints(@NonNull List<?> points) {
        // At least two points are needed because the first and last set the reference direction.
        if (points == null || points.size() < 2) {
            return null;
        }
        // The predicate writes an element's coordinates into a 3-element array. A false result
        // means the element could not be read.
        BiPredicate<Object, double[]> pred = CollectionUtil.predicateFor(points);
        if (pred == null) {
            return null;
        }
        // test called on 1st and last points of the list helps ensures we have a valid BiPredicate. 
        // otherwise we can stumble along thru the points one by one.
        double v1[] = new double[3];
        double v2[] = new double[3];
        if (!pred.test(points.get(0), v1)) {
            return null;
        }
        if (!pred.test(points.get(points.size() - 1), v2)) {
            return null;
        }
        // The cross product of the first and last positions as vectors from the origin. If they
        // are parallel or equal, ref is zero, the dot test below is 0, and the normal is left as
        // fitted.
        Vector3Ext ref = VectorMath.crossOf(v1[0], v1[1], v1[2], v2[0], v2[1], v2[2]);

        Surface surf = PlaneFitter.principalAxes(points, null);
        Vector3Ext normal = surf.faces[surf.level];
        // observe that the temp normal may not point in the correct direction        
        if (VectorMath.dotAxis((Axis) normal, (Axis) ref) < 0) {
            // negate it
            normal = new Vector3Ext(normal);
            normal.negate();
        }

        Projector prj = new Projector();
        prj.setOrigin((Tuple3d) surf.bounds);
        prj.setAxis((Axis) normal, true);
        return prj;
    }

    /**
     * Trace through the points and find the minimum and maximum extent along a
     * given plane.
     *
     * @param points coordinates
     * @param prj plane to measure along
     * @return the points at the minimum and maximum extent, or null
     */
    public static Pair<Point3dExt, Point3dExt> extentAlongPlane(@NonNull List<?> points, @NonNull Projector prj) {
        if (points == null || points.size() < 1) {
            return null;
        }
        BiPredicate<Object, double[]> pred = CollectionUtil.predicateFor(points);
        if (pred == null) {
            return null;
        }
        double v1[] = new double[3];
        if (!pred.test(points.get(0), v1)) {
            return null;
        }
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (Object pt : points) {
            // The result is ignored here. An element that cannot be read keeps the previous
            // element's coordinates in v1.
            pred.test(pt, v1);
            double dist = prj.projectDistance(v1);
            if (dist < min) {
                min = dist;
            }
            if (dist > max) {
                max = dist;
            }
        }
        // With at least one point this is reached only when no distance compared below or above
        // the start values, as with all NaN.
        if (min == Double.POSITIVE_INFINITY || max == Double.NEGATIVE_INFINITY) {
            return null;
        }
        /// save the maximum and minimum points 
        Point3dExt p1 = prj.pointAt(0, 0, min);
        Point3dExt p2 = prj.pointAt(0, 0, max);
        return new Pair<Point3dExt, Point3dExt>(p1, p2);
    }

    /**
     * Trace through a minimax search using a best-fit plane.
     *
     * @param points coordinates
     * @return the points at the minimum and maximum extent, or null
     */
    public static Pair<Point3dExt, Point3dExt> extentOfPoints(@NonNull List<?> points) {
        if (points == null || points.size() < 2) {
            return null;
        }
        Projector plane = planeFromPoints(points);
        if (plane == null) {
            return null;
        }
        return extentAlongPlane(points, plane);
    }

}
