package unnamed;

import geometry.Axis;
import geometry.EqualityTarget;
import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix3f;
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

    /**
     * Reads a 4x4 matrix from the file: 16 doubles, row by row, as {@link SerialValue#writeMatrix} writes them. The
     * default matrix when the file can't be read; the failure is logged.
     */
    public static Matrix4dExt readMatrix(java.nio.file.Path path) {
        // Any IOException, a missing file included, gives the identity, so a caller can't tell a
        // failure from a stored identity.
        try (DataInputStream in = new DataInputStream(
                new java.io.BufferedInputStream(java.nio.file.Files.newInputStream(path)))) {
            return SerialValue.readMatrix(in);
        } catch (IOException e) {
            Log.Logs.error(String.valueOf(path) + ": " + e.getMessage());
            return defaultMatrix();
        }
    }

    public static Transform newTransform() {
        return new Transform();
    }

    /**
     * The transform from the frame with the given origin and axes to the outer frame: the axes are
     * its first three columns, the origin its translation.
     */
    public static Matrix4dExt fromBasis(Point3dExt origin, Vector3Ext xAxis, Vector3Ext yAxis, Vector3Ext zAxis) {
        // The axes go in as given, with nothing normalized or made orthogonal.
        Matrix4dExt m = identity();
        m.setColumn(0, xAxis.x, xAxis.y, xAxis.z, 0.0);
        m.setColumn(1, yAxis.x, yAxis.y, yAxis.z, 0.0);
        m.setColumn(2, zAxis.x, zAxis.y, zAxis.z, 0.0);
        m.setColumn(3, origin.x, origin.y, origin.z, 1.0);
        return m;
    }

    public static Matrix4dExt copy(Matrix4d m) {
        if (m == null) {
            return null;
        }
        Matrix4dExt c = new Matrix4dExt();
        c.set(m);
        return c;
    }

    /** The transform's sixteen values, one row per line (see {@link Transform#describe()}); "null" for none. */
    public static String describe(Transform t) {
        return t == null ? "null" : t.describe();
    }

    /** The 16 elements of the matrix, row by row; empty for no matrix. */
    public static double[] elements(Matrix4d m) {
        if (m == null) {
            return new double[0];
        }
        double[] e = new double[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                // Row-major: element (r, c) lands at r * 4 + c, so the translation m03, m13, m23
                // sits at 3, 7 and 11.
                e[r * 4 + c] = m.getElement(r, c);
            }
        }
        return e;
    }

    // ---------------------------------------------------------------------------------------------
    // products and inverses

    /** The product of the matrices in the order given (the last one applies first); null ones are skipped. */
    public static Matrix4dExt multiply(Matrix4dExt... matrices) {
        // mul multiplies on the right, so multiply(A, B) is A * B and B acts first on a point.
        // With no matrices the result is the identity.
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

    /** The product of the 3x3 matrices in the order given (the last one applies first); null ones are skipped. */
    public static geometry.Matrix3d multiply(geometry.Matrix3d... matrices) {
        geometry.Matrix3d result = new geometry.Matrix3d();
        result.setIdentity();
        for (geometry.Matrix3d m : matrices) {
            if (m != null) {
                result.mul(m);
            }
        }
        return result;
    }

    /** The product of the 2D transforms in the order given (the last one applies first); null ones are skipped. */
    public static geometry.AffineTransform2D multiply(geometry.AffineTransform2D... transforms) {
        geometry.AffineTransform2D result = new geometry.AffineTransform2D();
        result.setIdentity();
        for (geometry.AffineTransform2D t : transforms) {
            if (t != null) {
                result.mul(t);
            }
        }
        return result;
    }

    /** Scales the matrix along its own x, y and z axes (m = m * S); no scale leaves it as it is. */
    public static void applyScale(Matrix4d m, Tuple3d scale) {
        if (scale == null) {
            return;
        }
        // Right-multiplying by S scales the columns (the x axis of m by scale.x, and so on) and
        // keeps the translation column.
        Matrix4d s = new Matrix4d();
        s.setIdentity();
        s.m00 = scale.x;
        s.m11 = scale.y;
        s.m22 = scale.z;
        m.mul(s);
    }

    /** Makes the matrix act around the pivot instead of the origin (m = T(p) * m * T(-p)); no pivot leaves it. */
    public static void applyPivot(Matrix4d m, Tuple3d pivot) {
        if (pivot == null) {
            return;
        }
        Matrix4d to = new Matrix4d();
        to.setIdentity();
        to.setTranslation(new org.jogamp.vecmath.Vector3d(pivot));
        Matrix4d back = new Matrix4d();
        back.setIdentity();
        back.setTranslation(new org.jogamp.vecmath.Vector3d(-pivot.x, -pivot.y, -pivot.z));
        // Reading right to left: the pivot is shifted to the origin, m is applied, and the point
        // is shifted back.
        Matrix4d result = new Matrix4d(to);
        result.mul(m);
        result.mul(back);
        m.set(result);
    }

    /** Sets the rotation part of the matrix to the rotation of the angles (radians); returns the matrix. */
    public static Matrix4dExt rotate(Matrix4dExt m, Vector3Ext angles) {
        m.setRotation(eulerRotation(angles));
        return m;
    }

    /** Copies the rotation part of the matrix into basis; returns basis. */
    public static <M extends Matrix3d> M fillRotation(M basis, Matrix4d m) {
        m.getRotationScale(basis);
        return basis;
    }

    /** The single-precision transform of the frame with the given origin and axes (see {@link #fromBasis}). */
    public static Transform fromAxes(Point3dExt origin, Vector3Ext xAxis, Vector3Ext yAxis, Vector3Ext zAxis) {
        return new Transform(fromBasis(origin, xAxis, yAxis, zAxis));
    }

    /** The world point in the coordinates of the model (the point itself, as a double point, without a model). */
    public static Point3dExt toModel(Point3fExt p, Geometry2 model) {
        Point3dExt point = new Point3dExt(p);
        return model == null ? point : Projector3.toLocal(point, model);
    }

    /** The inverse of the matrix; {@code null} for no matrix or a singular one. */
    public static Matrix4dExt invert(Matrix4d m) {
        if (m == null) {
            return null;
        }
        Matrix4dExt inv = new Matrix4dExt();
        // The copy is inverted, so the matrix given is left as it is.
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

    /** The inverse of the 2D affine transform; {@code null} for no transform or a singular one. */
    public static geometry.AffineTransform2D invert(geometry.AffineTransform2D t) {
        if (t == null) {
            return null;
        }
        geometry.AffineTransform2D inv = new geometry.AffineTransform2D(t);
        try {
            inv.invert();
        } catch (org.jogamp.vecmath.SingularMatrixException e) {
            return null;
        }
        return inv;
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
        // Each offset is rounded to float, so small offsets added to large translations can be
        // lost.
        t.m03 += (float) x;
        t.m13 += (float) y;
        t.m23 += (float) z;
    }

    // ---------------------------------------------------------------------------------------------
    // applying a transform to coordinates (x, y, z, w)

    public static double transformX(double x, double y, double z, double w, Matrix4d m) {
        // w = 1 for a point includes the translation, and w = 0 for a direction leaves it out.
        // With translation (5, 0, 0), the point (1, 0, 0) gives x = 6 and the direction gives 1.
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
        // The inverse is recomputed on every call, so localX, localY and localZ together invert
        // three times. A singular matrix returns the coordinate unchanged.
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

    // the same, for a float transform

    private static Matrix4d toDouble(Transform t) {
        // A null transform stays null, which transformPoint and transformVector take as the
        // identity.
        return t == null ? null : new Matrix4d(t);
    }

    public static double transformX(double x, double y, double z, double w, Transform t) {
        return transformX(x, y, z, w, toDouble(t));
    }

    public static double transformY(double x, double y, double z, double w, Transform t) {
        return transformY(x, y, z, w, toDouble(t));
    }

    public static double transformZ(double x, double y, double z, double w, Transform t) {
        return transformZ(x, y, z, w, toDouble(t));
    }

    public static double transformedX(double x, double y, double z, double w, Transform t) {
        return transformX(x, y, z, w, t);
    }

    public static double transformedY(double x, double y, double z, double w, Transform t) {
        return transformY(x, y, z, w, t);
    }

    public static double transformedZ(double x, double y, double z, double w, Transform t) {
        return transformZ(x, y, z, w, t);
    }

    public static double localX(double x, double y, double z, double w, Transform t) {
        return localX(x, y, z, w, toDouble(t));
    }

    public static double localY(double x, double y, double z, double w, Transform t) {
        return localY(x, y, z, w, toDouble(t));
    }

    public static double localZ(double x, double y, double z, double w, Transform t) {
        return localZ(x, y, z, w, toDouble(t));
    }

    public static Point3dExt transformPoint(Tuple3d p, Transform t) {
        return transformPoint(p, toDouble(t));
    }

    public static Vector3Ext transformVector(Tuple3d v, Transform t) {
        return transformVector(v, toDouble(t));
    }

    /** The point moved by the transform (a copy; the point itself is left as it is). */
    public static Point3fExt transform(Point3fExt p, Transform t) {
        // The transform works in place, so it is applied to a copy.
        Point3fExt r = new Point3fExt(p);
        if (t != null) {
            t.transform(r);
        }
        return r;
    }

    /** The translation of the transform, as a point. */
    public static Point3fExt toPoint(Transform t) {
        return new Point3fExt(t.m03, t.m13, t.m23);
    }

    // ---------------------------------------------------------------------------------------------
    // directions

    /** The angle between the vectors in radians, 0 if one has no length. */
    public static double angleBetween(Vector3Ext a, Vector3Ext b) {
        // This guard matters because the angle divides by the lengths, which gives NaN for a zero
        // vector.
        if (a.length() == 0.0 || b.length() == 0.0) {
            return 0.0;
        }
        return a.angle(b);
    }

    /** The longitude (x) and latitude (y) of the direction, in radians. */
    public static Point22 toSpherical(double x, double y, double z) {
        // atan2(0, 0) is 0, so the z axis and the zero vector both get longitude 0.
        double lon = Math.atan2(y, x);
        double r = Math.sqrt(x * x + y * y + z * z);
        // z / r is clamped to [-1, 1] because rounding can push it just past 1 and make asin NaN.
        // Example: (0, 0, 2) gives latitude π/2, and (1, 1, 0) gives longitude π/4 and latitude 0.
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
        // This is the inverse of toSpherical; the result always has length 1.
        out.set(cosLat * Math.cos(lonLat.x), cosLat * Math.sin(lonLat.x), Math.sin(lonLat.y));
    }

    /** The longitude (x) and latitude (y) of the direction, in radians. */
    public static Point22 toLonLat(double x, double y, double z) {
        return toSpherical(x, y, z);
    }

    public static void toLonLatInto(double x, double y, double z, Point22 out) {
        Point22 lonLat = toSpherical(x, y, z);
        out.set(lonLat.x, lonLat.y);
    }

    /** The 2D point in the plane z = 0. */
    public static Point3dExt toPoint3d(Point22 p) {
        return new Point3dExt(p.x, p.y, 0.0);
    }

    /**
     * The rotation about the pivot that turns the direction of from onto the direction of to (about their common
     * normal); the identity when either is zero or they are parallel and point the same way.
     */
    public static Matrix4dExt rotationMatrix(Vector3Ext from, Vector3Ext to, Point3dExt pivot) {
        Matrix4dExt m = new Matrix4dExt();
        m.setIdentity();
        // Zero vectors have no direction, so the identity is returned with no pivot translation.
        if (from.length() == 0.0 || to.length() == 0.0) {
            return m;
        }
        double angle = from.angle(to);
        Vector3Ext axis = new Vector3Ext();
        axis.cross(from, to);
        // A zero cross product means parallel vectors: below 90° they point the same way (angle
        // 0), otherwise they are opposite (angle π).
        if (axis.length() == 0.0) {
            if (angle < Math.PI / 2) {
                return m;
            }
            // opposite directions: any axis normal to from turns it round
            axis.cross(from, Math.abs(from.x) < Math.abs(from.y) ? new Vector3Ext(1, 0, 0) : new Vector3Ext(0, 1, 0));
        }
        axis.normalize();
        // Setting from the axis-angle clears the translation, so moved below becomes R * pivot.
        m.set(new AxisAngle4d(axis, angle));
        // keep the pivot in place: p' = R (p - pivot) + pivot
        Point3dExt moved = new Point3dExt(pivot);
        m.transform(moved);
        m.setTranslation(new org.jogamp.vecmath.Vector3d(pivot.x - moved.x, pivot.y - moved.y, pivot.z - moved.z));
        return m;
    }

    /** The vector rotated by the angle (radians) around the axis (Rodrigues' formula). */
    public static Vector3Ext rotate(Vector3Ext v, Vector3Ext axis, double angle) {
        // The axis is copied and normalized, so its length doesn't matter; a zero axis returns a
        // copy of v.
        Vector3Ext k = new Vector3Ext(axis);
        if (k.length() == 0.0) {
            return new Vector3Ext(v);
        }
        k.normalize();
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        Vector3Ext cross = new Vector3Ext();
        cross.cross(k, v);
        // With unit k: v cos + (k × v) sin + k (k · v)(1 − cos). Example: v = (1, 0, 0), k = z,
        // angle π/2 gives (0, 1, 0) up to rounding.
        double dot = k.x * v.x + k.y * v.y + k.z * v.z;
        return new Vector3Ext(
                v.x * cos + cross.x * sin + k.x * dot * (1 - cos),
                v.y * cos + cross.y * sin + k.y * dot * (1 - cos),
                v.z * cos + cross.z * sin + k.z * dot * (1 - cos));
    }

    // ---------------------------------------------------------------------------------------------
    // rotations as angles: x, y, z in radians, applied x first (R = Rz * Ry * Rx)

    /** The rotation of the angles. */
    public static Matrix3d eulerRotation(Vector3Ext angles) {
        Matrix3d rx = new Matrix3d();
        rx.rotX(angles.x);
        Matrix3d ry = new Matrix3d();
        ry.rotY(angles.y);
        Matrix3d rz = new Matrix3d();
        rz.rotZ(angles.z);
        // Rz * Ry * Rx turns a vector about x first, then y, then z; changing the product order
        // changes the result.
        Matrix3d r = new Matrix3d(rz);
        r.mul(ry);
        r.mul(rx);
        return r;
    }

    /** The angles of the rotation part of the matrix. */
    public static Vector3Ext eulerAngles(Matrix4d m) {
        Matrix3d r = new Matrix3d();
        // The angles are read from the rotation-scale part, so they match eulerRotation only for a
        // matrix without scale.
        m.getRotationScale(r);
        // For R = Rz * Ry * Rx, m20 is -sin(y), hence the sign.
        double sy = -r.m20;
        double y = Math.asin(Math.max(-1.0, Math.min(1.0, sy)));
        double x;
        double z;
        // Near y = ±90° (|sin y| ≥ 0.999999), x and z turn about the same axis and can't be told
        // apart. z is then set to 0 and the whole turn goes into x.
        if (Math.abs(sy) < 0.999999) {
            x = Math.atan2(r.m21, r.m22);
            z = Math.atan2(r.m10, r.m00);
        } else {
            x = Math.atan2(-r.m12, r.m11);
            z = 0.0;
        }
        return new Vector3Ext(x, y, z);
    }

    public static Vector3Ext eulerAnglesOf(Matrix4d m) {
        return eulerAngles(m);
    }

    /** The angles of the rotation part of the matrix, as {x, y, z}. */
    public static double[] toAngles(Matrix4d m) {
        Vector3Ext a = eulerAngles(m);
        return new double[] { a.x, a.y, a.z };
    }

    // ---------------------------------------------------------------------------------------------
    // frames and transforms

    /** The matrix of the frame: the axes as columns, the origin as translation. */
    public static Matrix4dExt toMatrix(Vector3Ext xAxis, Vector3Ext yAxis, Vector3Ext zAxis, Point3dExt origin) {
        Matrix4dExt m = identity();
        m.setColumn(0, xAxis.x, xAxis.y, xAxis.z, 0.0);
        m.setColumn(1, yAxis.x, yAxis.y, yAxis.z, 0.0);
        m.setColumn(2, zAxis.x, zAxis.y, zAxis.z, 0.0);
        m.setColumn(3, origin.x, origin.y, origin.z, 1.0);
        return m;
    }

    public static Matrix4dExt toMatrix(Point2 origin, Axis xAxis, Axis yAxis, Axis zAxis) {
        return toMatrix(new Vector3Ext(xAxis.getX(), xAxis.getY(), xAxis.getZ()),
                new Vector3Ext(yAxis.getX(), yAxis.getY(), yAxis.getZ()),
                new Vector3Ext(zAxis.getX(), zAxis.getY(), zAxis.getZ()),
                new Point3dExt(origin.getX(), origin.getY(), origin.getZ()));
    }

    public static TransformGroup toTransformGroup(Matrix4d m) {
        return new TransformGroup(new Transform3D(m));
    }

    /** The product a * b. */
    public static Transform compose(Transform a, Transform b) {
        return multiply(a, b);
    }

    public static Transform compose(Transform[] transforms) {
        return multiply(transforms);
    }

    /**
     * The rotation that turns direction {@code from} onto direction {@code to}: the unit axis (from x to) in x, y, z
     * and the angle between them in w. Null when either vector is zero or the two are parallel (no axis).
     */
    public static geometry.Vector4dExt circumcircle(Vector3Ext from, Vector3Ext to) {
        // A null vector gives null, like a zero or parallel one.
        if (from == null || to == null) {
            return null;
        }
        Vector3Ext axis = new Vector3Ext();
        axis.cross(from, to);
        double sin = axis.length();
        // sin and cos both carry the factor |from| |to|, which atan2 cancels, so the vectors need
        // not be unit. Example: (2, 0, 0) and (0, 3, 0) give axis (0, 0, 1) and angle π/2.
        double cos = from.dot(to);
        // Parallel vectors give null whether they point the same way or opposite ways.
        if (sin < 1e-12 || from.length() < 1e-12 || to.length() < 1e-12) {
            return null;
        }
        axis.scale(1.0 / sin);
        return new geometry.Vector4dExt(axis.x, axis.y, axis.z, Math.atan2(sin, cos));
    }

    /** The rotation that turns the rotation of {@code from} into the one of {@code to}. */
    public static AxisAngle4d rotationBetween(Transform from, Transform to) {
        Matrix3d a = new Matrix3d();
        a.set(rotationOf(from));
        Matrix3d b = new Matrix3d();
        b.set(rotationOf(to));
        // b * transpose(a) is R_to * R_from⁻¹. The transpose stands for the inverse only when the
        // rotation parts carry no scale.
        a.transpose();
        b.mul(a);
        AxisAngle4d result = new AxisAngle4d();
        result.set(b);
        return result;
    }

    private static Matrix3f rotationOf(Transform t) {
        Matrix3f r = new Matrix3f();
        t.getRotationScale(r);
        return r;
    }

    /** Sets the rotation part of the transform. */
    public static void setRotation(Transform t, Matrix3d rotation) {
        // The rotation is narrowed to float, and the translation of the transform is kept.
        t.setRotationScale(new Matrix3f(rotation));
    }

    // ---------------------------------------------------------------------------------------------
    // binary form: the 16 elements row by row

    /**
     * Reads a transform written by {@link #writeTransform}: 16 elements row by row, as floats, or as doubles if
     * {@code doublePrecision}.
     */
    public static Transform readTransform(DataInputStream in, boolean doublePrecision) throws IOException {
        // The precision must match the writer. writeTransform always writes floats (64 bytes), so
        // read its output with doublePrecision false; true reads 128 bytes.
        double[] values = new double[16];
        for (int i = 0; i < 16; i++) {
            values[i] = doublePrecision ? in.readDouble() : in.readFloat();
        }
        return new Transform(values);
    }

    public static Transform read(DataInputStream in, boolean doublePrecision) throws IOException {
        return readTransform(in, doublePrecision);
    }

    /**
     * Writes the transform's 16 elements row by row as floats; the format name and prefix of the export name the
     * record in the trace log.
     */
    public static void writeTransform(Transform t, DataOutputStream out, String formatName, String prefix)
            throws IOException {
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                out.writeFloat(t.getElement(row, column));
            }
        }
        Log.logger.trace("transform written for " + prefix + " (" + formatName + ")");
    }

    public static void write(Transform t, DataOutputStream out, String formatName, String prefix) throws IOException {
        writeTransform(t, out, formatName, prefix);
    }

    /** Writes the transform's 16 elements row by row as floats, for no named export. */
    public static void write(Transform t, DataOutputStream out) throws IOException {
        writeTransform(t, out, "", "");
    }

    /**
     * Applies the values of a line of a scene file (the key first, then the numbers; blanks skipped) to the
     * transform: 16 numbers are the whole matrix row by row, 3 the translation, 1 a uniform scale; other lines
     * change nothing.
     */
    public static void applyTransform(String[] part, Transform t) {
        // part[0] is the key and is skipped. Every value is parsed before anything is set, so a
        // non-number throws NumberFormatException and leaves the transform unchanged. Example:
        // "pos 1 2 3" sets the translation to (1, 2, 3); two numbers change nothing.
        double[] v = java.util.Arrays.stream(part, 1, part.length).map(String::trim).filter(x -> !x.isEmpty())
                .mapToDouble(Double::parseDouble).toArray();
        if (v.length == 16) {
            t.set(new Transform(v));
        } else if (v.length == 3) {
            t.setTranslation(new org.jogamp.vecmath.Vector3f((float) v[0], (float) v[1], (float) v[2]));
        } else if (v.length == 1) {
            t.setScale((float) v[0]);
        }
    }

    /** The transform as four lines "rowN=a b c d", N from 0 to 3; read back with {@link #parseTransformLine}. */
    public static java.util.List<String> transformLines(Transform t) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        Transform m = t != null ? t : newTransform();
        for (int r = 0; r < 4; r++) {
            lines.add("row" + r + "=" + m.getElement(r, 0) + " " + m.getElement(r, 1) + " " + m.getElement(r, 2) + " "
                    + m.getElement(r, 3));
        }
        return lines;
    }

    /**
     * Sets one row of the transform from a line split into key and values: the row is the key's last digit,
     * the values its four numbers. A line of another form leaves the transform as it is.
     */
    public static void parseTransformLine(String[] keyAndValues, Transform t) {
        if (keyAndValues == null || keyAndValues.length < 2 || t == null || keyAndValues[0].isEmpty()) {
            return;
        }
        // Only the key's last character picks the row, so "row2" and "x12" both set row 2. The
        // four values must be separated by blanks.
        char last = keyAndValues[0].charAt(keyAndValues[0].length() - 1);
        String[] values = keyAndValues[1].trim().split("\\s+");
        if (last < '0' || last > '3' || values.length != 4) {
            return;
        }
        int r = last - '0';
        for (int c = 0; c < 4; c++) {
            // Columns are set one by one, so a non-number throws after the earlier columns of that
            // row are already set.
            t.setElement(r, c, Float.parseFloat(values[c]));
        }
    }

    /** The transform of the frame with the given origin and axes (its columns). */
    public static Transform frame(geometry.Point2 origin, geometry.Axis xAxis, geometry.Axis yAxis,
            geometry.Axis zAxis) {
        Transform t = newTransform();
        geometry.Axis[] axes = { xAxis, yAxis, zAxis };
        for (int c = 0; c < 3; c++) {
            t.setElement(0, c, axes[c].getXf());
            t.setElement(1, c, axes[c].getYf());
            t.setElement(2, c, axes[c].getZf());
        }
        t.setElement(0, 3, origin.getXf());
        t.setElement(1, 3, origin.getYf());
        t.setElement(2, 3, origin.getZf());
        return t;
    }

    /**
     * The product of the matrices given, in their order (each a Matrix4d or a Matrix4f; null
     * entries are skipped); the identity when there are none.
     */
    public static geometry.Matrix4 composeMatrix(Object[] matrices) {
        geometry.Matrix4 result = new geometry.Matrix4();
        result.setIdentity();
        if (matrices == null) {
            return result;
        }
        for (Object m : matrices) {
            // A Matrix4f is widened to double first; any other non-null object throws
            // IllegalArgumentException.
            if (m instanceof Matrix4d d) {
                result.mul(d);
            } else if (m instanceof org.jogamp.vecmath.Matrix4f f) {
                result.mul(new Matrix4d(f));
            } else if (m != null) {
                throw new IllegalArgumentException("not a matrix: " + m.getClass().getName());
            }
        }
        return result;
    }

    /**
     * The placement of a moved object: the translation (tx, ty, tz), then a turn by rotY radians
     * about the vertical axis through the pivot (px, py, pz), then the offset (ox, oy, oz), then the
     * scale (sx, sy, sz).
     */
    public static geometry.Matrix4 buildTransform(double tx, double ty, double tz, double rotY, double px,
            double py, double pz, float ox, float oy, float oz, double sx, double sy, double sz) {
        // The product is T(t) T(p) Ry T(-p) T(o) S. On a point the scale acts first, then the
        // offset, then the turn about the pivot, and the translation acts last.
        geometry.Matrix4 result = new geometry.Matrix4();
        result.setIdentity();
        translate(result, tx, ty, tz);
        Matrix4d step = new Matrix4d();
        step.setIdentity();
        translate(step, px, py, pz);
        result.mul(step);
        // rotY overwrites all of step, translation included, so no reset is needed before it.
        step.rotY(rotY);
        result.mul(step);
        step.setIdentity();
        translate(step, -px, -py, -pz);
        result.mul(step);
        step.setIdentity();
        translate(step, ox, oy, oz);
        result.mul(step);
        step.setIdentity();
        step.setElement(0, 0, sx);
        step.setElement(1, 1, sy);
        step.setElement(2, 2, sz);
        result.mul(step);
        return result;
    }

    /** The turn by angle radians about the axis through the pivot, as a matrix. */
    public static Matrix4dExt buildRotation(Vector3Ext axis, double angle, Point3dExt pivot) {
        // The pattern T(p) R T(-p) keeps the pivot fixed.
        Matrix4dExt result = new Matrix4dExt();
        result.setIdentity();
        Matrix4d step = new Matrix4d();
        step.setIdentity();
        step.setTranslation(new org.jogamp.vecmath.Vector3d(pivot.x, pivot.y, pivot.z));
        result.mul(step);
        step.setIdentity();
        step.set(new AxisAngle4d(axis.x, axis.y, axis.z, angle));
        result.mul(step);
        step.setIdentity();
        step.setTranslation(new org.jogamp.vecmath.Vector3d(-pivot.x, -pivot.y, -pivot.z));
        result.mul(step);
        return result;
    }

    /** The matrix's sixteen values row by row, separated by spaces; "null" for none. */
    public static String format(Matrix4d m) {
        if (m == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(m.getElement(r, c));
            }
        }
        return text.toString();
    }
}
