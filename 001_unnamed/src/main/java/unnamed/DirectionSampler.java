package unnamed;

import geometry.Normal;

import java.util.List;

/**
 * Sets of normal directions used when fitting profiles.
 */
public final class DirectionSampler {

    /** Directions closer than this (cosine) count as the same. */
    public static final double SAME_DIRECTION_COS = 0.9999;

    private DirectionSampler() {
    }

    /**
     * Adds the unit direction of n to directions unless one there already points the same way
     * (or, with eitherWay, the opposite way). Zero vectors are skipped. Returns whether it was added.
     */
    public static boolean addUnique(Normal n, List<Normal> directions, boolean eitherWay) {
        // Float components are widened before squaring, so the sum is computed in double.
        double l = Math.sqrt((double) n.x * n.x + (double) n.y * n.y + (double) n.z * n.z);
        if (l < 1e-12) {
            return false;
        }
        double ux = n.x / l;
        double uy = n.y / l;
        double uz = n.z / l;
        for (Normal d : directions) {
            // Dividing by the stored direction's length lets entries be of any length; the max
            // keeps a zero entry from dividing by zero.
            double c = (ux * d.x + uy * d.y + uz * d.z) / Math.max(1e-12, d.length());
            // A cosine of 0.9999 is about 0.81 degrees, so closer directions count as duplicates.
            if ((eitherWay ? Math.abs(c) : c) >= SAME_DIRECTION_COS) {
                return false;
            }
        }
        directions.add(new Normal((float) ux, (float) uy, (float) uz));
        return true;
    }

    /**
     * Unit directions spread over the cone of half angle {@code angle} (radians) around axis (+z
     * if null): {@code rings} rings at equal steps of angle, ring k holding 6k directions, and the
     * axis itself first if includeAxis is set.
     */
    public static Normal[] spread(int rings, Normal axis, double angle, boolean includeAxis) {
        double[] ax = axis == null ? null : new double[] { axis.x, axis.y, axis.z };
        double l = ax == null ? 0 : Math.sqrt(ax[0] * ax[0] + ax[1] * ax[1] + ax[2] * ax[2]);
        double[] u = l < 1e-12 ? new double[] { 0, 0, 1 } : new double[] { ax[0] / l, ax[1] / l, ax[2] / l };
        // The reference is chosen away from u, so the cross product below never vanishes.
        double[] ref = Math.abs(u[0]) < 0.9 ? new double[] { 1, 0, 0 } : new double[] { 0, 1, 0 };
        // a and b are perpendicular to u and to each other; b needs no normalizing because u and a
        // are perpendicular unit vectors.
        double[] a = { u[1] * ref[2] - u[2] * ref[1], u[2] * ref[0] - u[0] * ref[2], u[0] * ref[1] - u[1] * ref[0] };
        double al = Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
        a = new double[] { a[0] / al, a[1] / al, a[2] / al };
        double[] b = { u[1] * a[2] - u[2] * a[1], u[2] * a[0] - u[0] * a[2], u[0] * a[1] - u[1] * a[0] };
        // Ring k holds 6k directions, and 6 + 12 + ... + 6·rings = 3·rings·(rings + 1). For
        // example, rings 2 gives 18, or 19 with the axis.
        int count = (includeAxis ? 1 : 0) + 3 * rings * (rings + 1);
        Normal[] result = new Normal[count];
        int i = 0;
        if (includeAxis) {
            result[i++] = new Normal((float) u[0], (float) u[1], (float) u[2]);
        }
        for (int k = 1; k <= rings; k++) {
            // The last ring lies exactly at angle; with rings 0 the loop never runs, so there is
            // no division by zero.
            double theta = angle * k / rings;
            double s = Math.sin(theta);
            double c = Math.cos(theta);
            int n = 6 * k;
            for (int j = 0; j < n; j++) {
                double phi = 2.0 * Math.PI * j / n;
                double ca = s * Math.cos(phi);
                double cb = s * Math.sin(phi);
                result[i++] = new Normal((float) (c * u[0] + ca * a[0] + cb * b[0]),
                        (float) (c * u[1] + ca * a[1] + cb * b[1]), (float) (c * u[2] + ca * a[2] + cb * b[2]));
            }
        }
        return result;
    }
}
