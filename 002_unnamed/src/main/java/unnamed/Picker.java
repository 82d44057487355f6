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
        Point3dExt world = new Point3dExt(p.getXd(), p.getYd(), p.getZd());
        if (transform != null) {
            transform.transform(world);
        }
        Point22 screen = context.project(world);
        double dx = screen.x - x;
        double dy = screen.y - y;
        return Math.sqrt(dx * dx + dy * dy);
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
        int best = -1;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (int i = 0; i < points.size(); i++) {
            Tuple3 p = points.get(i);
            if (p == null) {
                continue;
            }
            double d = screenDistanceTo(x, y, p, transform, context);
            if (d <= tolerance && d < bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        return best < 0 ? null : new Pair<>(best, bestDistance);
    }

    public static Pair<Integer, Double> pickPolygon(int x, int y, List<? extends Tuple3> points, Matrix4d transform,
            RenderContext context, double tolerance) {
        return pickNearest(x, y, points, transform, context, tolerance);
    }

    public static Pair<Integer, Double> pickClosest(int x, int y, List<? extends Tuple3> points, Matrix4d transform,
            RenderContext context, double tolerance) {
        return pickNearest(x, y, points, transform, context, tolerance);
    }

    /** The index of the point drawn nearest to pixel (x, y) within tolerance, or -1. */
    public static int pick(int x, int y, List<? extends Tuple3> points, Matrix4d transform, RenderContext context,
            double tolerance) {
        Pair<Integer, Double> picked = pickNearest(x, y, points, transform, context, tolerance);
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
        return d <= maxDist ? d : Double.POSITIVE_INFINITY;
    }
}
