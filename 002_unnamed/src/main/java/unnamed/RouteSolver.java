package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;

/**
 * Fits a sphere to points: solve/fit find the centre and radius by linear least squares; the
 * static fit refines a sphere by Gauss-Newton steps on the points' distances from its surface.
 * Points are read from positioned colours, items or vecmath tuples.
 */
public class RouteSolver {

    /**
     * After this many steps the fit is returned as reached, whether or not the step fell below
     * TOLERANCE.
     */
    private static final int MAX_ITERATIONS = 50;
    /**
     * Refinement stops once the step length, taken over centre and radius together, falls below
     * this.
     */
    private static final double TOLERANCE = 1.0e-9;

    /** Centre x, y, z and radius of the last solution. */
    private double[] result;

    /** Fits a sphere to the points; false when they are too few or degenerate. */
    public boolean solve(List<?> points) {
        List<double[]> xyz = coordinates(points);
        // Four points is the least that fixes the four unknowns; fewer leave result null.
        result = xyz.size() < 4 ? null : algebraicFit(xyz);
        return result != null;
    }

    public boolean fit(List<?> points) {
        return solve(points);
    }

    /** Centre x, y, z and radius, or null before a successful solve. */
    public double[] getResult() {
        // A copy is returned, so callers cannot change the stored solution.
        return result == null ? null : result.clone();
    }

    /**
     * Refines the sphere (center, radius) to the points, weighted when weights are given (one
     * per point), and returns the fit with the root mean square distance of the points from
     * it; null when there are fewer than four points or the steps don't converge.
     */
    public static Fit2 fit(Tuple3d center, double radius, List<?> points, double[] weights) {
        List<double[]> xyz = coordinates(points);
        if (xyz.size() < 4) {
            return null;
        }
        double[] p = { center.x, center.y, center.z, radius };
        for (int iter = 0; iter < MAX_ITERATIONS; iter++) {
            double[][] a = new double[4][4];
            double[] b = new double[4];
            for (int i = 0; i < xyz.size(); i++) {
                double[] q = xyz.get(i);
                // Weights are indexed by kept points, because objects that coordinates skips take
                // no slot. The array needs at least that many entries.
                double w = weights == null ? 1.0 : weights[i];
                double dx = q[0] - p[0];
                double dy = q[1] - p[1];
                double dz = q[2] - p[2];
                double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // A point exactly at the centre has no direction, so it is left out of this step's
                // sums.
                if (d == 0.0) {
                    continue;
                }
                // This is the gradient of the residual d - radius with respect to centre x, y, z
                // and radius.
                double[] j = { -dx / d, -dy / d, -dz / d, -1.0 };
                double r = d - p[3];
                for (int m = 0; m < 4; m++) {
                    // These sums build the normal equations J^T W J step = -J^T W r.
                    b[m] -= w * j[m] * r;
                    for (int n = 0; n < 4; n++) {
                        a[m][n] += w * j[m] * j[n];
                    }
                }
            }
            double[] step = solveLinear(a, b);
            // A singular system, for example one where every point sits at the centre, ends the
            // fit with null.
            if (step == null) {
                return null;
            }
            double size = 0.0;
            for (int m = 0; m < 4; m++) {
                p[m] += step[m];
                size += step[m] * step[m];
            }
            if (Math.sqrt(size) < TOLERANCE) {
                break;
            }
        }
        // The RMS is taken over unweighted distances. For example, residuals 0.1, -0.1, 0.1 and
        // -0.1 give 0.1.
        double sum = 0.0;
        for (double[] q : xyz) {
            double d = Math.sqrt((q[0] - p[0]) * (q[0] - p[0]) + (q[1] - p[1]) * (q[1] - p[1])
                    + (q[2] - p[2]) * (q[2] - p[2])) - p[3];
            sum += d * d;
        }
        // The count is the number of points read, not the size of the given list.
        return new Fit2(p, Math.sqrt(sum / xyz.size()), xyz.size());
    }

    /**
     * Where the ray from origin along direction first meets the sphere (center, radius), as a
     * hit record; null when it misses or the sphere lies behind the origin.
     */
    public static LineState solve(Tuple3d origin, Tuple3d direction, Tuple3d center, double radius) {
        double dx = direction.x;
        double dy = direction.y;
        double dz = direction.z;
        double ox = origin.x - center.x;
        double oy = origin.y - center.y;
        double oz = origin.z - center.z;
        // a is the squared length of direction, so direction need not be unit; a zero direction
        // gives no ray.
        double a = dx * dx + dy * dy + dz * dz;
        if (a == 0.0) {
            return null;
        }
        double b = 2.0 * (ox * dx + oy * dy + oz * dz);
        double c = ox * ox + oy * oy + oz * oz - radius * radius;
        double disc = b * b - 4.0 * a * c;
        // A negative discriminant means the line misses the sphere.
        if (disc < 0.0) {
            return null;
        }
        double root = Math.sqrt(disc);
        // The nearer root is tried first. If it lies behind the origin, as when the origin is
        // inside the sphere, the farther root is used. For example, origin at the centre, radius 1
        // and direction (1,0,0) give roots -1 and 1, so the hit is at (1,0,0).
        double t = (-b - root) / (2.0 * a);
        if (t < 0.0) {
            t = (-b + root) / (2.0 * a);
        }
        if (t < 0.0) {
            return null;
        }
        // t counts lengths of the unnormalised direction, so the hit is origin + t * direction.
        return new ColoredVertex(new geometry.Point3dExt(origin.x + t * dx, origin.y + t * dy, origin.z + t * dz), 0);
    }

    public static LineState solveRay(Tuple3d origin, Tuple3d direction, Tuple3d center, double radius) {
        return solve(origin, direction, center, radius);
    }

    /** Whether the sphere (centre x, y, z and radius) meets the box. */
    public static boolean sphereIntersectsBox(BoundingBox2 box, double x, double y, double z, double radius) {
        return SphereMath.intersectsBox(box, x, y, z, radius);
    }

    /** The sphere's box as minX, minY, minZ, maxX, maxY, maxZ. */
    public static double[] sphereBounds(double x, double y, double z, double radius) {
        return SphereMath.bounds(x, y, z, radius);
    }

    /** The cell size a solid of a sphere of the radius is built with. */
    public static double resolutionFor(double radius) {
        return SphereMath.resolution(radius);
    }

    private static List<double[]> coordinates(List<?> points) {
        List<double[]> xyz = new ArrayList<>();
        if (points == null) {
            return xyz;
        }
        for (Object o : points) {
            Tuple3d t = null;
            // Positioned colours, items and tuples are read; any other objects and null elements
            // are skipped.
            if (o instanceof PositionedColor c) {
                t = c.getPosition();
            } else if (o instanceof Item item) {
                t = item.getPosition();
            } else if (o instanceof Tuple3d d) {
                t = d;
            }
            if (t != null) {
                xyz.add(new double[] { t.x, t.y, t.z });
            }
        }
        return xyz;
    }

    /**
     * x^2 + y^2 + z^2 = 2ax + 2by + 2cz + k, solved for a, b, c and k by least squares;
     * radius = sqrt(k + a^2 + b^2 + c^2).
     */
    private static double[] algebraicFit(List<double[]> xyz) {
        double[][] a = new double[4][4];
        double[] b = new double[4];
        for (double[] q : xyz) {
            // Each point adds one row of the linear equation. For example, points on the unit
            // sphere at the origin solve to a = b = c = 0 and k = 1, so the radius is 1.
            double[] row = { 2.0 * q[0], 2.0 * q[1], 2.0 * q[2], 1.0 };
            double f = q[0] * q[0] + q[1] * q[1] + q[2] * q[2];
            for (int m = 0; m < 4; m++) {
                b[m] += row[m] * f;
                for (int n = 0; n < 4; n++) {
                    a[m][n] += row[m] * row[n];
                }
            }
        }
        double[] s = solveLinear(a, b);
        if (s == null) {
            return null;
        }
        double r2 = s[3] + s[0] * s[0] + s[1] * s[1] + s[2] * s[2];
        // A non-positive r2 has no real radius, so there is no sphere.
        if (r2 <= 0.0) {
            return null;
        }
        return new double[] { s[0], s[1], s[2], Math.sqrt(r2) };
    }

    /** Gaussian elimination with partial pivoting; null for a singular system. */
    private static double[] solveLinear(double[][] a, double[] b) {
        int n = b.length;
        double[][] m = new double[n][];
        // The method works on copies, so the caller's a and b are left unchanged.
        double[] v = b.clone();
        for (int i = 0; i < n; i++) {
            m[i] = a[i].clone();
        }
        for (int col = 0; col < n; col++) {
            // The largest entry in the column is swapped up as pivot to limit rounding error.
            int pivot = col;
            for (int r = col + 1; r < n; r++) {
                if (Math.abs(m[r][col]) > Math.abs(m[pivot][col])) {
                    pivot = r;
                }
            }
            // A pivot below 1e-12 means the system is singular or nearly so, and no solution is
            // returned.
            if (Math.abs(m[pivot][col]) < 1.0e-12) {
                return null;
            }
            double[] tmp = m[col];
            m[col] = m[pivot];
            m[pivot] = tmp;
            double t = v[col];
            v[col] = v[pivot];
            v[pivot] = t;
            for (int r = col + 1; r < n; r++) {
                double f = m[r][col] / m[col][col];
                for (int c = col; c < n; c++) {
                    m[r][c] -= f * m[col][c];
                }
                v[r] -= f * v[col];
            }
        }
        double[] x = new double[n];
        // Back substitution on the upper triangular system left by elimination.
        for (int r = n - 1; r >= 0; r--) {
            double s = v[r];
            for (int c = r + 1; c < n; c++) {
                s -= m[r][c] * x[c];
            }
            x[r] = s / m[r][r];
        }
        return x;
    }
}
