package unnamed;

import geometry.EqualityTarget;
import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Transform;
import geometry.Vector3Ext;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Tuple3d;

/**
 * Helpers on 4x4 transforms stored as matrices: products, inverses, translations, applying a
 * transform to coordinates, and the conversions between spherical and cartesian directions.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    // ---------------------------------------------------------------------------------------------
    // new matrices

    public static Matrix4dExt identity() {
        Matrix4dExt m = new Matrix4dExt();
        m.setIdentity();
        return m;
    }

    public static Matrix4dExt identityMatrix() {
        return identity();
    }

    public static Matrix4dExt newMatrix() {
        return identity();
    }

    public static Matrix4dExt defaultMatrix() {
        return identity();
    }

    public static Transform newTransform() {
        return new Transform();
    }

    public static Matrix4dExt copy(Matrix4d m) {
        if (m == null) {
            return null;
        }
        Matrix4dExt c = new Matrix4dExt();
        c.set(m);
        return c;
    }

    /** The 16 elements of the matrix, row by row; empty for no matrix. */
    public static double[] elements(Matrix4d m) {
        if (m == null) {
            return new double[0];
        }
        double[] e = new double[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                e[r * 4 + c] = m.getElement(r, c);
            }
        }
        return e;
    }

    // ---------------------------------------------------------------------------------------------
    // products and inverses

    /** The product of the matrices in the order given (the last one applies first); null ones are skipped. */
    public static Matrix4dExt multiply(Matrix4dExt... matrices) {
        Matrix4dExt result = identity();
        for (Matrix4dExt m : matrices) {
            if (m != null) {
                result.mul(m);
            }
        }
        return result;
    }

    public static Matrix4dExt multiplyAll(Matrix4dExt[] matrices) {
        return multiply(matrices);
    }

    /** The product of the transforms in the order given; null ones are skipped. */
    public static Transform multiply(Transform... transforms) {
        Transform result = new Transform();
        for (Transform t : transforms) {
            if (t != null) {
                result.mul(t);
            }
        }
        return result;
    }

    /** The inverse of the matrix; {@code null} for no matrix or a singular one. */
    public static Matrix4dExt invert(Matrix4d m) {
        if (m == null) {
            return null;
        }
        Matrix4dExt inv = new Matrix4dExt();
        inv.set(m);
        try {
            inv.invert();
        } catch (org.jogamp.vecmath.SingularMatrixException e) {
            return null;
        }
        return inv;
    }

    public static Matrix4dExt inverseOf(Matrix4d m) {
        return invert(m);
    }

    public static Matrix4dExt invertMatrix(Matrix4d m) {
        return invert(m);
    }

    /** The inverse of the transform; {@code null} for no transform or a singular one. */
    public static Transform invert(Transform t) {
        if (t == null) {
            return null;
        }
        Transform inv = new Transform(t);
        try {
            inv.invert();
        } catch (org.jogamp.vecmath.SingularMatrixException e) {
            return null;
        }
        return inv;
    }

    public static Transform inverse(Transform t) {
        return invert(t);
    }

    // ---------------------------------------------------------------------------------------------
    // translation

    public static Point3dExt getTranslation(Matrix4d m) {
        return new Point3dExt(m.m03, m.m13, m.m23);
    }

    public static void setTranslation(Matrix4d m, EqualityTarget t) {
        m.m03 = t.getX();
        m.m13 = t.getY();
        m.m23 = t.getZ();
    }

    /** Adds the offset to the translation of the matrix. */
    public static void translate(Matrix4d m, EqualityTarget offset) {
        translate(m, offset.getX(), offset.getY(), offset.getZ());
    }

    public static void translate(Matrix4d m, double x, double y, double z) {
        m.m03 += x;
        m.m13 += y;
        m.m23 += z;
    }

    public static void translate(Transform t, double x, double y, double z) {
        t.m03 += (float) x;
        t.m13 += (float) y;
        t.m23 += (float) z;
    }

    // ---------------------------------------------------------------------------------------------
    // applying a transform to coordinates (x, y, z, w)

    public static double transformX(double x, double y, double z, double w, Matrix4d m) {
        return m.m00 * x + m.m01 * y + m.m02 * z + m.m03 * w;
    }

    public static double transformY(double x, double y, double z, double w, Matrix4d m) {
        return m.m10 * x + m.m11 * y + m.m12 * z + m.m13 * w;
    }

    public static double transformZ(double x, double y, double z, double w, Matrix4d m) {
        return m.m20 * x + m.m21 * y + m.m22 * z + m.m23 * w;
    }

    /** The x coordinate in the frame of the matrix: the inverse transform applied. */
    public static double localX(double x, double y, double z, double w, Matrix4d m) {
        Matrix4dExt inv = invert(m);
        return inv == null ? x : transformX(x, y, z, w, inv);
    }

    public static double localY(double x, double y, double z, double w, Matrix4d m) {
        Matrix4dExt inv = invert(m);
        return inv == null ? y : transformY(x, y, z, w, inv);
    }

    public static double localZ(double x, double y, double z, double w, Matrix4d m) {
        Matrix4dExt inv = invert(m);
        return inv == null ? z : transformZ(x, y, z, w, inv);
    }

    public static Point3dExt transformPoint(Tuple3d p, Matrix4d m) {
        if (m == null) {
            return new Point3dExt(p);
        }
        return new Point3dExt(transformX(p.x, p.y, p.z, 1.0, m), transformY(p.x, p.y, p.z, 1.0, m),
                transformZ(p.x, p.y, p.z, 1.0, m));
    }

    public static Vector3Ext transformVector(Tuple3d v, Matrix4d m) {
        if (m == null) {
            return new Vector3Ext(v);
        }
        return new Vector3Ext(transformX(v.x, v.y, v.z, 0.0, m), transformY(v.x, v.y, v.z, 0.0, m),
                transformZ(v.x, v.y, v.z, 0.0, m));
    }

    // ---------------------------------------------------------------------------------------------
    // directions

    /** The angle between the vectors in radians, 0 if one has no length. */
    public static double angleBetween(Vector3Ext a, Vector3Ext b) {
        if (a.length() == 0.0 || b.length() == 0.0) {
            return 0.0;
        }
        return a.angle(b);
    }

    /** The longitude (x) and latitude (y) of the direction, in radians. */
    public static Point22 toSpherical(double x, double y, double z) {
        double lon = Math.atan2(y, x);
        double r = Math.sqrt(x * x + y * y + z * z);
        double lat = r == 0.0 ? 0.0 : Math.asin(Math.max(-1.0, Math.min(1.0, z / r)));
        return new Point22(lon, lat);
    }

    /** The unit direction of the longitude (x) and latitude (y), in radians. */
    public static Point3dExt toCartesian(Point22 lonLat) {
        Point3dExt p = new Point3dExt();
        sphericalToCartesian(lonLat, p);
        return p;
    }

    public static void sphericalToCartesian(Point22 lonLat, Tuple3d out) {
        double cosLat = Math.cos(lonLat.y);
        out.set(cosLat * Math.cos(lonLat.x), cosLat * Math.sin(lonLat.x), Math.sin(lonLat.y));
    }
}
