package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.util.List;

/**
 * Fits a cylinder to points by least squares (Levenberg-Marquardt on the distances of the points from the cylinder's
 * surface), starting from a given axis and radius.
 * <p>
 * The fitted parameters are {theta, phi, s, t, r}: the axis direction (sin theta cos phi, sin theta sin phi,
 * cos theta), the axis's point nearest the origin as s u + t v in the plane across the axis (u, v as in
 * {@link #crossAxes}), and the radius r. The error of the fit is the root mean square distance of the points from
 * the surface.
 */
public final class SheetSolver {

    /**
     * Each iteration takes at most one accepted step; after 60 the current parameters stand.
     */
    private static final int MAX_ITERATIONS = 60;
    /**
     * Relative finite-difference step: h = 1e-7 × max(1, |p|), so a radius of 2.5 is probed with h
     * = 2.5e-7.
     */
    private static final double STEP = 1e-7;

    private SheetSolver() {
    }

    /**
     * Fits a cylinder to the items, starting from the axis a-b and the radius; null for fewer than five points, a
     * degenerate start axis or a fit that doesn't settle.
     *
     * @param fixedRadius keep the radius as given, fit only the axis
     */
    public static Fit2 fitCylinder(Point3dExt a, Point3dExt b, double radius, List<Item> items, boolean fixedRadius) {
        if (items == null) {
            return null;
        }
        double[][] points = new double[items.size()][];
        for (int i = 0; i < points.length; i++) {
            Item item = items.get(i);
            points[i] = new double[] {item.getX(), item.getY(), item.getZ()};
        }
        return fitCylinder(a.x, a.y, a.z, b.x, b.y, b.z, radius, points, fixedRadius);
    }

    /** As {@link #fitCylinder(Point3dExt, Point3dExt, double, List, boolean)}, over points given as {x, y, z}. */
    public static Fit2 fitCylinder(double ax, double ay, double az, double bx, double by, double bz, double radius,
            double[][] points, boolean fixedRadius) {
        // Five points at least, one per free parameter of the full fit.
        if (points == null || points.length < 5) {
            return null;
        }
        double[] w = {bx - ax, by - ay, bz - az};
        // Equal a and b leave no axis to start from.
        if (normalize(w) == 0.0) {
            return null;
        }
        double[][] uv = crossAxes(w);
        double[] origin = {ax, ay, az};
        // local parameters: axis tilt (alpha, beta) towards u and v, axis offset (x0, y0) along u and v, radius
        double[] p = {0.0, 0.0, 0.0, 0.0, radius};
        double[] residuals = new double[points.length];
        double cost = residuals(p, origin, w, uv, points, residuals);
        double lambda = 1e-3;
        // With a fixed radius only four columns are built, so p[4] keeps the given radius.
        int free = fixedRadius ? 4 : 5;
        for (int iteration = 0; iteration < MAX_ITERATIONS; iteration++) {
            double[][] jacobian = new double[points.length][free];
            double[] shifted = new double[points.length];
            for (int k = 0; k < free; k++) {
                double[] q = p.clone();
                double h = STEP * Math.max(1.0, Math.abs(p[k]));
                q[k] += h;
                residuals(q, origin, w, uv, points, shifted);
                for (int i = 0; i < points.length; i++) {
                    // Forward differences against the residuals of the current p; those must stay
                    // in step with p, as the copy on acceptance keeps them.
                    jacobian[i][k] = (shifted[i] - residuals[i]) / h;
                }
            }
            double[][] normal = new double[free][free];
            double[] gradient = new double[free];
            for (int i = 0; i < points.length; i++) {
                for (int k = 0; k < free; k++) {
                    // gradient is −Jᵀr and normal is JᵀJ, the Gauss-Newton system the damping
                    // below is added to.
                    gradient[k] -= jacobian[i][k] * residuals[i];
                    for (int l = 0; l < free; l++) {
                        normal[k][l] += jacobian[i][k] * jacobian[i][l];
                    }
                }
            }
            boolean improved = false;
            while (lambda < 1e10) {
                double[][] damped = new double[free][];
                for (int k = 0; k < free; k++) {
                    damped[k] = normal[k].clone();
                    // Scaling the diagonal by 1 + lambda, floored at 1e-12, still damps a
                    // parameter the points don't move.
                    damped[k][k] += lambda * Math.max(normal[k][k], 1e-12);
                }
                double[] delta = new double[free];
                // The solver gets a clone, so the gradient stays intact for the next lambda.
                if (PlaneFitter.solveLinearSystem(damped, gradient.clone(), delta)) {
                    double[] q = p.clone();
                    for (int k = 0; k < free; k++) {
                        q[k] += delta[k];
                    }
                    double[] trial = new double[points.length];
                    double trialCost = residuals(q, origin, w, uv, points, trial);
                    if (trialCost < cost) {
                        // A step gaining less than 1e-14 of the cost is taken but ends the loop.
                        boolean settled = cost - trialCost < 1e-14 * Math.max(cost, 1e-30);
                        p = q;
                        System.arraycopy(trial, 0, residuals, 0, trial.length);
                        cost = trialCost;
                        // Success lowers lambda tenfold, not below 1e-12; a failed or unsolvable
                        // step raises it tenfold, and past 1e10 the iteration stops.
                        lambda = Math.max(lambda / 10.0, 1e-12);
                        improved = !settled;
                        break;
                    }
                }
                lambda *= 10.0;
            }
            if (!improved) {
                break;
            }
        }
        // A non-finite cost or a radius of zero or less, NaN included, gives null.
        if (!Double.isFinite(cost) || !(p[4] > 0.0)) {
            return null;
        }
        // back to world parameters
        double[] direction = localDirection(p, w, uv);
        double[] center = {origin[0] + p[2] * uv[0][0] + p[3] * uv[1][0],
            origin[1] + p[2] * uv[0][1] + p[3] * uv[1][1],
            origin[2] + p[2] * uv[0][2] + p[3] * uv[1][2]};
        // Moves the centre along the axis to the axis's point nearest the origin, which is how s
        // and t are defined.
        double along = dot(center, direction);
        for (int i = 0; i < 3; i++) {
            center[i] -= along * direction[i];
        }
        double[][] cross = crossAxes(direction);
        // Clamped because rounding can take the unit component a hair past ±1, where acos gives
        // NaN.
        double theta = Math.acos(Math.max(-1.0, Math.min(1.0, direction[2])));
        double phi = Math.atan2(direction[1], direction[0]);
        // s and t are taken in crossAxes(direction), so axisOf plus crossAxes rebuild the same u
        // and v.
        double[] parameters = {theta, phi, dot(center, cross[0]), dot(center, cross[1]), p[4]};
        // The error is the root mean square distance: residuals of 0.1 at every point give 0.1.
        return new Fit2(parameters, Math.sqrt(cost / points.length), points.length);
    }

    /** The axis direction of fitted parameters {theta, phi, ...}; a unit vector. */
    public static Vector3dExt axisOf(double[] parameters) {
        double theta = parameters[0];
        double phi = parameters[1];
        return new Vector3dExt(Math.sin(theta) * Math.cos(phi), Math.sin(theta) * Math.sin(phi), Math.cos(theta));
    }

    /** Two unit vectors across the unit direction d, and across each other; the same for the same d. */
    static double[][] crossAxes(double[] d) {
        // The helper must not lie near d: z is used unless d is within about 26 degrees of z, then
        // x.
        double[] helper = Math.abs(d[2]) < 0.9 ? new double[] {0.0, 0.0, 1.0} : new double[] {1.0, 0.0, 0.0};
        double[] u = cross(helper, d);
        normalize(u);
        double[] v = cross(d, u);
        normalize(v);
        return new double[][] {u, v};
    }

    private static double[] localDirection(double[] p, double[] w, double[][] uv) {
        double[] d = {w[0] + p[0] * uv[0][0] + p[1] * uv[1][0],
            w[1] + p[0] * uv[0][1] + p[1] * uv[1][1],
            w[2] + p[0] * uv[0][2] + p[1] * uv[1][2]};
        normalize(d);
        return d;
    }

    /** Fills the signed distances of the points from the cylinder's surface; returns their sum of squares. */
    private static double residuals(double[] p, double[] origin, double[] w, double[][] uv, double[][] points,
            double[] out) {
        double[] d = localDirection(p, w, uv);
        double cx = origin[0] + p[2] * uv[0][0] + p[3] * uv[1][0];
        double cy = origin[1] + p[2] * uv[0][1] + p[3] * uv[1][1];
        double cz = origin[2] + p[2] * uv[0][2] + p[3] * uv[1][2];
        double sum = 0.0;
        for (int i = 0; i < points.length; i++) {
            double qx = points[i][0] - cx;
            double qy = points[i][1] - cy;
            double qz = points[i][2] - cz;
            double rx = qy * d[2] - qz * d[1];
            double ry = qz * d[0] - qx * d[2];
            double rz = qx * d[1] - qy * d[0];
            // |q × d| is the distance from the axis because d has unit length; subtracting r makes
            // points inside negative.
            out[i] = Math.sqrt(rx * rx + ry * ry + rz * rz) - p[4];
            sum += out[i] * out[i];
        }
        return sum;
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double normalize(double[] a) {
        // A zero vector is left as it is and 0 returned; callers test for that.
        double length = Math.sqrt(dot(a, a));
        if (length > 0.0) {
            for (int i = 0; i < a.length; i++) {
                a[i] /= length;
            }
        }
        return length;
    }
}
