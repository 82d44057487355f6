package unnamed;

import org.jogamp.vecmath.Matrix4d;

/**
 * Coordinates of a homogeneous point transformed by a 4x4 matrix, one at a time.
 */
public final class MatrixMath {

    private MatrixMath() {
    }

    /**
     * Row 3 of the matrix gives the homogeneous w of the transformed point.
     */
    private static double transformW(double x, double y, double z, double w, Matrix4d m) {
        return m.m30 * x + m.m31 * y + m.m32 * z + m.m33 * w;
    }

    private static double divide(double value, double w) {
        // A w of 0 returns the value undivided. With the identity matrix, (2, 4, 6, 2) has w 2, so
        // x is 1.
        return w == 0.0 ? value : value / w;
    }

    /** @return the x coordinate of the transformed point, divided by its w when not 0 */
    public static double transformX(double x, double y, double z, double w, Matrix4d m) {
        // Each coordinate recomputes w, so transforming a full point evaluates row 3 three times.
        return divide(m.m00 * x + m.m01 * y + m.m02 * z + m.m03 * w, transformW(x, y, z, w, m));
    }

    /** @return the y coordinate of the transformed point, divided by its w when not 0 */
    public static double transformY(double x, double y, double z, double w, Matrix4d m) {
        return divide(m.m10 * x + m.m11 * y + m.m12 * z + m.m13 * w, transformW(x, y, z, w, m));
    }

    /** @return the z coordinate of the transformed point, divided by its w when not 0 */
    public static double transformZ(double x, double y, double z, double w, Matrix4d m) {
        return divide(m.m20 * x + m.m21 * y + m.m22 * z + m.m23 * w, transformW(x, y, z, w, m));
    }
}
