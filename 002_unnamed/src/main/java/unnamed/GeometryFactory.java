package unnamed;

import geometry.Vector3fExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets of directions used when fitting shapes.
 */
public final class GeometryFactory {

    /** Directions closer than this (cosine) count as the same. */
    public static final double SAME_DIRECTION_COS = 0.9999;

    private GeometryFactory() {
    }

    /**
     * Adds the unit direction of v to directions unless one there already points the same way
     * (or, with eitherWay, the opposite way). Zero vectors are skipped. Returns whether it was added.
     */
    public static boolean addDirection(Vector3fExt v, List<Vector3fExt> directions, boolean eitherWay) {
        // A zero-length v has no direction, so nothing is added and the list is left unchanged.
        double[] u = unit(v.x, v.y, v.z);
        if (u == null) {
            return false;
        }
        for (Vector3fExt d : directions) {
            // Entries are divided by their own length, so they need not be unit vectors. The 1e-12
            // floor turns a zero entry's cosine into 0, so it never matches.
            double c = (u[0] * d.x + u[1] * d.y + u[2] * d.z) / Math.max(1e-12, d.length());
            // A cosine of 0.9999 is about 0.81 degrees apart. With eitherWay, an entry pointing
            // the opposite way (cosine near -1) also counts as a match.
            if ((eitherWay ? Math.abs(c) : c) >= SAME_DIRECTION_COS) {
                return false;
            }
        }
        directions.add(new Vector3fExt((float) u[0], (float) u[1], (float) u[2]));
        return true;
    }

    /**
     * Unit directions spread over the cone of half angle {@code angle} (radians) around axis (+z
     * if null): {@code rings} rings at equal steps of angle, ring k holding 6k directions, and the
     * axis itself first if includeAxis is set.
     */
    public static Vector3fExt[] spread(int rings, Vector3fExt axis, double angle, boolean includeAxis) {
        List<double[]> dirs = spreadDirections(rings, axis == null ? null : new double[] { axis.x, axis.y, axis.z },
                angle, includeAxis);
        Vector3fExt[] result = new Vector3fExt[dirs.size()];
        for (int i = 0; i < result.length; i++) {
            double[] d = dirs.get(i);
            result[i] = new Vector3fExt((float) d[0], (float) d[1], (float) d[2]);
        }
        return result;
    }

    static double[] unit(double x, double y, double z) {
        double l = Math.sqrt(x * x + y * y + z * z);
        return l < 1e-12 ? null : new double[] { x / l, y / l, z / l };
    }

    static List<double[]> spreadDirections(int rings, double[] axisIn, double angle, boolean includeAxis) {
        // A null axis, or one too short to normalise, falls back to +z.
        double[] axis = axisIn == null ? new double[] { 0, 0, 1 } : unit(axisIn[0], axisIn[1], axisIn[2]);
        if (axis == null) {
            axis = new double[] { 0, 0, 1 };
        }
        // two unit vectors square to the axis
        double[] ref = Math.abs(axis[0]) < 0.9 ? new double[] { 1, 0, 0 } : new double[] { 0, 1, 0 };
        double[] a = unit(axis[1] * ref[2] - axis[2] * ref[1], axis[2] * ref[0] - axis[0] * ref[2],
                axis[0] * ref[1] - axis[1] * ref[0]);
        // b = axis × a needs no normalising, since axis and a are orthogonal unit vectors.
        double[] b = { axis[1] * a[2] - axis[2] * a[1], axis[2] * a[0] - axis[0] * a[2], axis[0] * a[1] - axis[1] * a[0] };
        List<double[]> dirs = new ArrayList<>();
        if (includeAxis) {
            dirs.add(axis.clone());
        }
        // Rings 1..rings hold 6k directions each, 3·rings·(rings+1) in all. For example, rings 2
        // gives 18, plus 1 with the axis. Rings 0 gives only the axis, or nothing.
        for (int k = 1; k <= rings; k++) {
            // Ring k stands at angle·k/rings from the axis. For example, rings 3 and angle 0.3
            // give 0.1, 0.2 and 0.3.
            double theta = angle * k / rings;
            double s = Math.sin(theta);
            double c = Math.cos(theta);
            int n = 6 * k;
            for (int i = 0; i < n; i++) {
                double phi = 2.0 * Math.PI * i / n;
                double ca = s * Math.cos(phi);
                double cb = s * Math.sin(phi);
                dirs.add(new double[] { c * axis[0] + ca * a[0] + cb * b[0], c * axis[1] + ca * a[1] + cb * b[1],
                        c * axis[2] + ca * a[2] + cb * b[2] });
            }
        }
        return dirs;
    }
}
