package unnamed;

import geometry.Matrix3d;
import geometry.Matrix3f;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Transform;
import geometry.Tuple3;
import geometry.Vector3dExt;

import org.jogamp.vecmath.AxisAngle4d;

/**
 * Builds and combines the matrices of the transforms: identities, products of chains, rotations
 * between directions, frames from axes.
 */
public final class MatrixFactory {

    private MatrixFactory() {
    }

    /** The axis that rotations are measured from: +z. */
    public static Vector3dExt defaultAxis() {
        return new Vector3dExt(0.0, 0.0, 1.0);
    }

    public static Matrix4dExt newMatrix4d() {
        Matrix4dExt m = new Matrix4dExt();
        m.setIdentity();
        return m;
    }

    public static Transform newMatrix4f() {
        return new Transform();
    }

    public static Matrix4dExt createDefault() {
        return newMatrix4d();
    }

    public static Matrix4dExt getDefault() {
        return newMatrix4d();
    }

    // products: the first matrix is applied last, null entries are skipped

    public static Matrix4dExt multiply(Matrix4dExt[] chain) {
        // Starting from identity, an empty or all-null chain gives identity. Each mul multiplies
        // on the right, so the result is chain[0]·chain[1]·….
        Matrix4dExt result = newMatrix4d();
        for (Matrix4dExt m : chain) {
            if (m != null) {
                result.mul(m);
            }
        }
        return result;
    }

    public static Transform multiply(Transform[] chain) {
        Transform result = new Transform();
        for (Transform m : chain) {
            if (m != null) {
                result.mul(m);
            }
        }
        return result;
    }

    public static Matrix3f multiply(Matrix3f[] chain) {
        Matrix3f result = new Matrix3f();
        result.setIdentity();
        for (Matrix3f m : chain) {
            if (m != null) {
                result.mul(m);
            }
        }
        return result;
    }

    public static Matrix3d multiply(Matrix3d[] chain) {
        Matrix3d result = new Matrix3d();
        result.setIdentity();
        for (Matrix3d m : chain) {
            if (m != null) {
                result.mul(m);
            }
        }
        return result;
    }

    // rotations

    /** The rotation that turns from onto to, both directions (not necessarily unit length). */
    public static Matrix4dExt rotationBetween(Vector3dExt from, Vector3dExt to) {
        Matrix4dExt m = newMatrix4d();
        m.setRotation(rotation(from, to));
        return m;
    }

    /** The rotation that turns the default axis onto direction. */
    public static Matrix3d rotationFrom(Vector3dExt direction) {
        return rotation(defaultAxis(), direction);
    }

    private static Matrix3d rotation(Vector3dExt from, Vector3dExt to) {
        Vector3dExt a = new Vector3dExt(from);
        Vector3dExt b = new Vector3dExt(to);
        Matrix3d r = new Matrix3d();
        r.setIdentity();
        // A zero-length direction defines no rotation, so identity is returned instead of
        // normalizing to NaN.
        if (a.length() == 0.0 || b.length() == 0.0) {
            return r;
        }
        a.normalize();
        b.normalize();
        Vector3dExt axis = new Vector3dExt();
        axis.cross(a, b);
        // The clamp is needed because rounding can push the dot product of unit vectors slightly
        // past ±1, where acos returns NaN.
        double cos = Math.max(-1.0, Math.min(1.0, a.dot(b)));
        // Parallel and opposite directions give no usable cross product. The same direction needs
        // no turn.
        if (axis.length() < 1e-12) {
            if (cos > 0.0) {
                return r;
            }
            // opposite: half a turn about any axis perpendicular to a
            axis.cross(a, Math.abs(a.x) < 0.9 ? new Vector3dExt(1.0, 0.0, 0.0) : new Vector3dExt(0.0, 1.0, 0.0));
        }
        // For opposite directions the axis is a×x, or a×y when a lies within about 26 degrees of
        // x, so it is never near zero. Then acos(-1) gives the half turn.
        axis.normalize();
        r.set(new AxisAngle4d(axis, Math.acos(cos)));
        return r;
    }

    /** The default axis as turned by the rotation of m. */
    public static Vector3dExt vectorFrom(Matrix4dExt m) {
        Vector3dExt v = defaultAxis();
        m.transform(v);
        return v;
    }

    /** v turned by angle (radians) about axis. */
    public static Vector3dExt rotate(Vector3dExt v, Vector3dExt axis, double angle) {
        Vector3dExt k = new Vector3dExt(axis);
        // A zero axis has no direction, so v is returned unchanged as a copy.
        if (k.length() == 0.0) {
            return new Vector3dExt(v);
        }
        k.normalize();
        Matrix3d r = new Matrix3d();
        r.set(new AxisAngle4d(k, angle));
        Vector3dExt result = new Vector3dExt(v);
        r.transform(result);
        return result;
    }

    /** Turns the rotation of m about its x axis so that its y axis points as close to up as it can. */
    public static void orient(Matrix4dExt m, Vector3dExt up) {
        // Without up, or without an x axis, there is nothing to align, and m stays as it is.
        if (up == null || up.length() == 0.0) {
            return;
        }
        Vector3dExt x = new Vector3dExt(m.m00, m.m10, m.m20);
        if (x.length() == 0.0) {
            return;
        }
        x.normalize();
        Vector3dExt y = new Vector3dExt(up);
        // This removes the part of up along x, so y is perpendicular to x. For example, x=(1,0,0)
        // and up=(1,1,0) give y=(0,1,0).
        y.scaleAdd(-y.dot(x), x, y);
        // When up is parallel to x there is no y left, and m is left unchanged.
        if (y.length() < 1e-12) {
            return;
        }
        y.normalize();
        Vector3dExt z = new Vector3dExt();
        z.cross(x, y);
        // Only the 3×3 part changes, and the entries m30..m32 are kept. The columns come out unit
        // length, so any scale in them is dropped; z = x×y keeps the frame right-handed.
        m.setColumn(0, x.x, x.y, x.z, m.m30);
        m.setColumn(1, y.x, y.y, y.z, m.m31);
        m.setColumn(2, z.x, z.y, z.z, m.m32);
    }

    /** Adds the offset to the translation of m. */
    public static void translate(Matrix4dExt m, Tuple3 offset) {
        m.m03 += offset.getXd();
        m.m13 += offset.getYd();
        m.m23 += offset.getZd();
    }

    public static void setRotation(Transform t, Matrix3f rotation) {
        t.setRotationScale(rotation);
    }

    public static Matrix3f toMatrix3f(Matrix3f target, org.jogamp.vecmath.Matrix3d rotation) {
        target.set(rotation);
        return target;
    }

    public static Matrix3f toMatrix3f(Matrix3f target, org.jogamp.vecmath.Matrix3f rotation) {
        target.set(rotation);
        return target;
    }

    /** The transform whose x, y and z axes are ground, up and view, placed at origin. */
    public static Transform buildFrame(Point3dExt origin, Vector3dExt ground, Vector3dExt view, Vector3dExt up) {
        Matrix4dExt m = newMatrix4d();
        // The axes are used as given: they are not normalized or made perpendicular.
        m.setColumn(0, ground.x, ground.y, ground.z, 0.0);
        m.setColumn(1, up.x, up.y, up.z, 0.0);
        m.setColumn(2, view.x, view.y, view.z, 0.0);
        m.setColumn(3, origin.x, origin.y, origin.z, 1.0);
        return new Transform(m);
    }
}
