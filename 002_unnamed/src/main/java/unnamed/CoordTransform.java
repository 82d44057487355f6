package unnamed;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3dExt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix3f;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;

/**
 * Static helpers for 4x4 affine transforms (double {@link Matrix4dExt} and float {@link Transform}): products,
 * inverses, frames built from axes, rotations, point and vector transforms, Euler and spherical angles, and the
 * text and binary forms transforms are saved in.
 *
 * <p>Spherical angles are (phi, theta): phi the azimuth from +x towards +y in [0, 2 pi), theta the elevation from
 * the xy plane towards +z in [-pi/2, pi/2].
 */
public final class CoordTransform {

    /** Key of the row lines written by {@link #toParams(Matrix4f)}; the row's index follows it. */
    public static final String ROW_KEY = "row";

    /** Separator between a row line's key and its values. */
    public static final String KEY_SEPARATOR = "=";

    /**
     * A signed decimal such as 3, -2.5, 1. or .5, with an optional exponent as in 1e-3.
     */
    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    private CoordTransform() {
    }

    // ------------------------------------------------------------------ creation and copies

    public static Matrix4dExt identity() {
        Matrix4dExt m = new Matrix4dExt();
        // A vecmath Matrix4d starts as all zeros, so the identity has to be set.
        m.setIdentity();
        return m;
    }

    public static Matrix4dExt createIdentity() {
        return identity();
    }

    public static Matrix4dExt newMatrix() {
        return identity();
    }

    public static Transform newTransform() {
        return new Transform();
    }

    public static Transform create() {
        return new Transform();
    }

    public static Transform createTransform() {
        return new Transform();
    }

    public static Transform copy(Matrix4f t) {
        return t == null ? null : new Transform(t);
    }

    public static Matrix4dExt copyOf(Matrix4d m) {
        if (m == null) {
            return null;
        }
        Matrix4dExt copy = new Matrix4dExt();
        copy.set(m);
        return copy;
    }

    private static Matrix4dExt toDouble(Object m) {
        Matrix4dExt out = new Matrix4dExt();
        if (m instanceof Matrix4d d) {
            out.set(d);
        } else if (m instanceof Matrix4f f) {
            out.set(f);
        } else {
            throw new IllegalArgumentException("not a 4x4 matrix: " + m);
        }
        return out;
    }

    // ------------------------------------------------------------------ products and inverses

    /** The product m[0] * m[1] * ... (the last matrix applies first); the identity for none. */
    public static Matrix4dExt multiply(Matrix4d[] matrices) {
        Matrix4dExt result = identity();
        for (Matrix4d m : matrices) {
            // Null entries are skipped, so they act as the identity.
            if (m != null) {
                // Post-multiplying keeps the order m[0] * m[1] * ..., so the last matrix is
                // applied to a point first.
                result.mul(m);
            }
        }
        return result;
    }

    /** The product t[0] * t[1] * ... in float precision. */
    public static Transform multiply(Matrix4f[] transforms) {
        Transform result = new Transform();
        for (Matrix4f t : transforms) {
            if (t != null) {
                result.mul(t);
            }
        }
        return result;
    }

    public static Transform combine(Matrix4f[] transforms) {
        return multiply(transforms);
    }

    public static Matrix4dExt combine(Matrix4d[] matrices) {
        return multiply(matrices);
    }

    public static Matrix4dExt combine(Matrix4d first, Matrix4d second) {
        return multiply(new Matrix4d[] {first, second});
    }

    public static Transform compose(Matrix4f[] transforms) {
        return multiply(transforms);
    }

    public static Matrix4dExt compose(Matrix4d[] matrices) {
        return multiply(matrices);
    }

    /** The product of double and float matrices, in double precision. */
    public static Matrix4dExt compose(Object[] matrices) {
        Matrix4dExt result = identity();
        for (Object m : matrices) {
            if (m != null) {
                // Any entry that is neither a Matrix4d nor a Matrix4f throws
                // IllegalArgumentException.
                result.mul(toDouble(m));
            }
        }
        return result;
    }

    public static Matrix4dExt fromMatrices(Matrix4d[] matrices) {
        return multiply(matrices);
    }

    /**
     * The placement T(position + offset) * T(pivot) * Rz(angle) * S(scale) * T(-pivot): scaled and turned by
     * {@code angle} radians about the vertical axis through the pivot, then moved.
     */
    public static Matrix4dExt compose(double px, double py, double pz, double angle, double ox, double oy, double oz,
            float tx, float ty, float tz, double sx, double sy, double sz) {
        Matrix4dExt toPivot = identity();
        toPivot.setTranslation(new Vector3d(-ox, -oy, -oz));
        Matrix4dExt scale = identity();
        scale.m00 = sx;
        scale.m11 = sy;
        scale.m22 = sz;
        Matrix4dExt turn = identity();
        turn.rotZ(angle);
        Matrix4dExt back = identity();
        // tx, ty and tz add to the position, so the pivot ends at pivot + position + t.
        back.setTranslation(new Vector3d(ox + px + tx, oy + py + ty, oz + pz + tz));
        // Read right to left: the pivot moves to the origin, the shape is scaled, then turned
        // about z, then moved back and on.
        return multiply(new Matrix4d[] {back, turn, scale, toPivot});
    }

    public static Matrix4dExt inverse(Matrix4d m) {
        Matrix4dExt inv = copyOf(m);
        inv.invert();
        return inv;
    }

    public static Matrix4dExt invert4x4(Matrix4d m) {
        return inverse(m);
    }

    /** An inverted copy of the 3x3 matrix, of the matrix's own class. */
    @SuppressWarnings("unchecked")
    public static <M extends Matrix3d> M invert3x3(M m) {
        // clone keeps the matrix's own class, so the cast holds for any subclass.
        M inv = (M) m.clone();
        inv.invert();
        return inv;
    }

    public static Transform invert(Matrix4f t) {
        Transform inv = new Transform(t);
        inv.invert();
        return inv;
    }

    // ------------------------------------------------------------------ translation parts

    /** Adds the offset (a point or vector) to the matrix's translation. */
    public static void translate(Matrix4d m, Object offset) {
        double[] v = coords(offset);
        // Adds to the translation rather than replacing it.
        m.m03 += v[0];
        m.m13 += v[1];
        m.m23 += v[2];
    }

    public static Point3dExt getTranslation(Matrix4d m) {
        return new Point3dExt(m.m03, m.m13, m.m23);
    }

    public static void setTranslation(Matrix4d m, Tuple3d position) {
        m.m03 = position.x;
        m.m13 = position.y;
        m.m23 = position.z;
    }

    public static Point3fExt positionOf(Matrix4f t) {
        return new Point3fExt(t.m03, t.m13, t.m23);
    }

    public static void applyPosition(Matrix4f t, float x, float y, float z) {
        t.m03 = x;
        t.m13 = y;
        t.m23 = z;
    }

    /**
     * The parts of the matrix that differ from the identity: "translation", "rotation" (a non-diagonal 3x3 part)
     * and "scale" (a diagonal other than 1).
     */
    public static List<String> getComponents(Matrix4d m) {
        final double eps = 1e-12;
        List<String> parts = new ArrayList<>();
        // Entries are tested one by one with an absolute 1e-12, not decomposed. Rz(90 degrees) has
        // m00 = m11 = 0 and m01 = -1, so it lists both "rotation" and "scale".
        if (Math.abs(m.m03) > eps || Math.abs(m.m13) > eps || Math.abs(m.m23) > eps) {
            parts.add("translation");
        }
        if (Math.abs(m.m01) > eps || Math.abs(m.m02) > eps || Math.abs(m.m10) > eps || Math.abs(m.m12) > eps
                || Math.abs(m.m20) > eps || Math.abs(m.m21) > eps) {
            parts.add("rotation");
        }
        if (Math.abs(m.m00 - 1) > eps || Math.abs(m.m11 - 1) > eps || Math.abs(m.m22 - 1) > eps) {
            parts.add("scale");
        }
        return parts;
    }

    // ------------------------------------------------------------------ frames and rotations

    /** The frame with the given axes as columns and {@code origin} as translation. */
    public static Matrix4dExt fromFrame(Tuple3d origin, Tuple3d xAxis, Tuple3d yAxis, Tuple3d zAxis) {
        Matrix4dExt m = identity();
        // Axes are stored as given, without normalizing or making them orthogonal. The bottom row
        // stays 0 0 0 1.
        m.m00 = xAxis.x;
        m.m10 = xAxis.y;
        m.m20 = xAxis.z;
        m.m01 = yAxis.x;
        m.m11 = yAxis.y;
        m.m21 = yAxis.z;
        m.m02 = zAxis.x;
        m.m12 = zAxis.y;
        m.m22 = zAxis.z;
        m.m03 = origin.x;
        m.m13 = origin.y;
        m.m23 = origin.z;
        return m;
    }

    /** As {@link #fromFrame}, with the origin given last. */
    public static Matrix4dExt fromAxes(Tuple3d xAxis, Tuple3d yAxis, Tuple3d zAxis, Tuple3d origin) {
        return fromFrame(origin, xAxis, yAxis, zAxis);
    }

    /** The float frame of an origin and three axes, each a point or vector of doubles or floats. */
    public static Transform fromAxes(Object origin, Object xAxis, Object yAxis, Object zAxis) {
        double[] o = coords(origin);
        double[] x = coords(xAxis);
        double[] y = coords(yAxis);
        double[] z = coords(zAxis);
        // Built in double, then narrowed to float by the Transform.
        return new Transform(fromFrame(new Vector3d(o), new Vector3d(x), new Vector3d(y), new Vector3d(z)));
    }

    /** Rotation by {@code angle} radians about the axis through {@code center}. */
    public static Matrix4dExt rotation(Tuple3d axis, double angle, Tuple3d center) {
        Vector3d a = new Vector3d(axis);
        // A zero axis has no direction, so there is no rotation to build.
        if (a.lengthSquared() == 0) {
            return identity();
        }
        a.normalize();
        Matrix4dExt turn = identity();
        turn.setRotation(new AxisAngle4d(a, angle));
        Matrix4dExt to = identity();
        to.setTranslation(new Vector3d(center));
        Matrix4dExt from = identity();
        from.setTranslation(new Vector3d(-center.x, -center.y, -center.z));
        // Moves the center to the origin, turns, and moves it back, so the center stays fixed.
        return multiply(new Matrix4d[] {to, turn, from});
    }

    public static Matrix4dExt rotation(Tuple3f axis, double angle, Tuple3f center) {
        return rotation(new Vector3d(axis), angle, new Vector3d(center));
    }

    /** The rotation about {@code pivot} that turns direction {@code from} onto direction {@code to}. */
    public static Matrix4dExt rotationMatrix(Tuple3d from, Tuple3d to, Tuple3d pivot) {
        Vector3d f = new Vector3d(from);
        Vector3d t = new Vector3d(to);
        f.normalize();
        t.normalize();
        Vector3d axis = new Vector3d();
        axis.cross(f, t);
        double angle = f.angle(t);
        // The squared length below 1e-24 means the sine of the angle is below 1e-12, so the
        // directions are parallel.
        if (axis.lengthSquared() < 1e-24) {
            // An angle under a quarter turn means the same direction.
            if (angle < Math.PI / 2) {
                return identity();
            }
            // opposite directions: half a turn about any axis perpendicular to f
            axis.cross(f, Math.abs(f.x) < 0.9 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0));
        }
        return rotation(axis, angle, pivot);
    }

    /** The rotation that turns the orientation of {@code from} into that of {@code to}. */
    public static AxisAngle4d rotationBetween(Matrix4f from, Matrix4f to) {
        Matrix3d a = new Matrix3d();
        Matrix3d b = new Matrix3d();
        toDouble(from).getRotationScale(a);
        toDouble(to).getRotationScale(b);
        // Normalizing strips the scale, so only the orientations are compared.
        a.normalize();
        b.normalize();
        // A rotation's transpose is its inverse, so b * a^T is the R with R * a = b.
        a.transpose();
        b.mul(a);
        AxisAngle4d result = new AxisAngle4d();
        result.set(b);
        return result;
    }

    /**
     * Euler angles {rx, ry, rz} in radians of the matrix's rotation, for R = Rz(rz) * Ry(ry) * Rx(rx).
     */
    public static double[] toEulerAngles(Matrix4d m) {
        Matrix3d r = new Matrix3d();
        m.getRotationScale(r);
        r.normalize();
        // m20 = -sin(ry). The clamp keeps asin defined when rounding pushes |m20| just past 1.
        double ry = Math.asin(Math.max(-1.0, Math.min(1.0, -r.m20)));
        double rx;
        double rz;
        // Example: a pure Rz(t) has m20 = 0, so ry = 0, rx = atan2(0, 1) = 0 and rz = atan2(sin t,
        // cos t) = t.
        if (Math.abs(r.m20) < 1.0 - 1e-12) {
            rx = Math.atan2(r.m21, r.m22);
            rz = Math.atan2(r.m10, r.m00);
        } else {
            // gimbal lock: only rx - rz (or rx + rz) is defined
            rx = Math.atan2(-r.m12, r.m11);
            // Fixing rz at 0 lets rx carry the whole turn about the locked axis.
            rz = 0.0;
        }
        return new double[] {rx, ry, rz};
    }

    /** Column {@code index} (0 x, 1 y, 2 z axis) of the 3x3 matrix. */
    public static Vector3dExt transformFor(int index, Matrix3f m) {
        // index must be 0 to 2; getElement throws for other values.
        return new Vector3dExt(m.getElement(0, index), m.getElement(1, index), m.getElement(2, index));
    }

    /** Sets the transform's rotation and scale part to the 3x3 matrix. */
    public static void writeMatrix(Matrix4f t, Matrix3f m) {
        t.setRotationScale(m);
    }

    /** Copies the transform's rotation and scale part into the 3x3 matrix. */
    public static void readMatrix(Matrix3f m, Matrix4f t) {
        t.getRotationScale(m);
    }

    /** A scene graph group that places its children with the transform. */
    public static TransformGroup toGroup(Matrix4f t) {
        TransformGroup group = new TransformGroup(new Transform3D(t));
        // Java 3D forbids setting capabilities once a node is live or compiled. Setting them here
        // lets the transform be read and changed afterwards.
        group.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        group.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        return group;
    }

    // ------------------------------------------------------------------ applying transforms

    public static Point3dExt transform(Point3dExt p, Matrix4f t) {
        Point3dExt out = new Point3dExt(p);
        toDouble(t).transform(out);
        return out;
    }

    public static Point3dExt transform(Point3dExt p, Matrix4d m) {
        Point3dExt out = new Point3dExt(p);
        m.transform(out);
        return out;
    }

    /** The vector turned (and scaled) by the transform; translation doesn't apply. */
    public static Vector3dExt transform(Vector3dExt v, Matrix4f t) {
        Vector3dExt out = new Vector3dExt(v.x, v.y, v.z);
        toDouble(t).transform(out);
        return out;
    }

    public static Vector3dExt transform(Vector3dExt v, Matrix4d m) {
        Vector3dExt out = new Vector3dExt(v.x, v.y, v.z);
        m.transform(out);
        return out;
    }

    /** x of the transform applied to (x, y, z, w): w 1 for points, 0 for directions. */
    public static double transformX(double x, double y, double z, double w, Matrix4f t) {
        // The bottom row is ignored, so there is no perspective divide. Example: translation (5,
        // 0, 0) maps point (1, 2, 3, 1) to x = 6. With w = 0 the same gives x = 1.
        return t.m00 * x + t.m01 * y + t.m02 * z + t.m03 * w;
    }

    public static double transformY(double x, double y, double z, double w, Matrix4f t) {
        return t.m10 * x + t.m11 * y + t.m12 * z + t.m13 * w;
    }

    public static double transformZ(double x, double y, double z, double w, Matrix4f t) {
        return t.m20 * x + t.m21 * y + t.m22 * z + t.m23 * w;
    }

    public static double transformX(double x, double y, double z, double w, Matrix4d m) {
        return m.m00 * x + m.m01 * y + m.m02 * z + m.m03 * w;
    }

    public static double transformY(double x, double y, double z, double w, Matrix4d m) {
        return m.m10 * x + m.m11 * y + m.m12 * z + m.m13 * w;
    }

    public static double transformZ(double x, double y, double z, double w, Matrix4d m) {
        return m.m20 * x + m.m21 * y + m.m22 * z + m.m23 * w;
    }

    /** x in the local frame of a world point, given the inverse (world to local) transform. */
    public static double localX(double x, double y, double z, double w, Matrix4f inverse) {
        // The caller passes the inverse; this method inverts nothing itself.
        return transformX(x, y, z, w, inverse);
    }

    public static double localY(double x, double y, double z, double w, Matrix4f inverse) {
        return transformY(x, y, z, w, inverse);
    }

    public static double localZ(double x, double y, double z, double w, Matrix4f inverse) {
        return transformZ(x, y, z, w, inverse);
    }

    // ------------------------------------------------------------------ spherical angles

    /** Writes (phi, theta) of the direction (x, y, z) into {@code out}. */
    public static void toSpherical(double x, double y, double z, Point22 out) {
        double phi = Math.atan2(y, x);
        // atan2 returns values in (-pi, pi]; shifting moves them into [0, 2 pi). Example: (0, -1,
        // 0) gives -pi/2, stored as 3 pi/2.
        if (phi < 0) {
            phi += 2 * Math.PI;
        }
        double r = Math.sqrt(x * x + y * y + z * z);
        // The zero vector gives theta 0 (and phi atan2(0, 0) = 0). The clamp guards asin against z
        // / r rounding past 1.
        double theta = r == 0 ? 0 : Math.asin(Math.max(-1.0, Math.min(1.0, z / r)));
        out.x = phi;
        out.y = theta;
    }

    public static Point22 sphericalOf(double x, double y, double z) {
        Point22 out = new Point22();
        toSpherical(x, y, z, out);
        return out;
    }

    public static Point22 toAngles(double x, double y, double z) {
        return sphericalOf(x, y, z);
    }

    /**
     * (phi, theta) of the point (x, y, z) seen from a frame given by its origin and its x, y and z axes (nine
     * values, axis by axis).
     */
    public static void toSphericalInFrame(double x, double y, double z, double ox, double oy, double oz,
            double ax, double ay, double az, double bx, double by, double bz, double cx, double cy, double cz,
            Point22 out) {
        double dx = x - ox;
        double dy = y - oy;
        double dz = z - oz;
        // Each coordinate is the dot product with one axis. The angles match the frame only when
        // the axes are orthonormal. Example: axes x, y, z and origin (1, 0, 0) map point (1, 1, 0)
        // to (0, 1, 0), which gives phi = pi/2 and theta = 0.
        toSpherical(dx * ax + dy * ay + dz * az, dx * bx + dy * by + dz * bz, dx * cx + dy * cy + dz * cz, out);
    }

    /** Writes the unit direction of (phi, theta) into {@code out}. */
    public static void fromSpherical(double phi, double theta, Tuple3d out) {
        double c = Math.cos(theta);
        // The result has unit length for any angles. For a nonzero direction it reverses
        // toSpherical.
        out.set(c * Math.cos(phi), c * Math.sin(phi), Math.sin(theta));
    }

    public static void toDirection(double phi, double theta, Tuple3d out) {
        fromSpherical(phi, theta, out);
    }

    public static void toDirection(double phi, double theta, Tuple3f out) {
        double c = Math.cos(theta);
        out.set((float) (c * Math.cos(phi)), (float) (c * Math.sin(phi)), (float) Math.sin(theta));
    }

    public static void sphericalToCartesian(Point22 angles, Tuple3d out) {
        fromSpherical(angles.x, angles.y, out);
    }

    /** The unit direction of the angles (phi, theta). */
    public static Point3dExt toPoint(Point22 angles) {
        Point3dExt p = new Point3dExt();
        fromSpherical(angles.x, angles.y, p);
        return p;
    }

    public static Point3dExt toCartesian(Point22 angles) {
        return toPoint(angles);
    }

    // ------------------------------------------------------------------ text form

    /** The four rows, one per line, values separated by spaces. */
    public static String toText(Matrix4f t) {
        // The values are widened to double, so 0.1f prints as 0.10000000149011612.
        return toText(toDouble(t));
    }

    public static String toText(Matrix4d m) {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < 4; r++) {
            if (r > 0) {
                sb.append('\n');
            }
            for (int c = 0; c < 4; c++) {
                if (c > 0) {
                    sb.append(' ');
                }
                sb.append(m.getElement(r, c));
            }
        }
        return sb.toString();
    }

    public static String describe(Matrix4f t) {
        return t == null ? "" : toText(t);
    }

    /** The lines "row0=a b c d" ... "row3=..." of the transform, in a list the caller may extend. */
    public static List<String> toParams(Matrix4f t) {
        List<String> lines = new ArrayList<>();
        for (int r = 0; r < 4; r++) {
            StringBuilder sb = new StringBuilder(ROW_KEY).append(r).append(KEY_SEPARATOR);
            for (int c = 0; c < 4; c++) {
                if (c > 0) {
                    sb.append(' ');
                }
                // Floats print in float form. Example: "row0=1.0 0.0 0.0 0.0".
                sb.append(t.getElement(r, c));
            }
            lines.add(sb.toString());
        }
        return lines;
    }

    public static List<String> toLines(Matrix4f t) {
        return toParams(t);
    }

    public static List<String> describeTransform(Matrix4f t) {
        return toParams(t);
    }

    /**
     * Reads a row line split at its key separator: a key ending with the row's index followed by four values, or
     * sixteen values (all rows), or four values for the row named by the key. Text without numbers is ignored.
     */
    public static void parse(String[] parts, Matrix4f t) {
        if (parts == null || parts.length == 0) {
            return;
        }
        String key = parts[0].trim();
        List<Float> values = new ArrayList<>();
        // The key counts as a value only when the whole key is one number. Otherwise the digit in
        // a key like "row2" would be read as a value.
        int start = NUMBER.matcher(key).matches() ? 0 : 1;
        for (int i = start; i < parts.length; i++) {
            Matcher m = NUMBER.matcher(parts[i]);
            // A part may hold several numbers separated by any text.
            while (m.find()) {
                values.add(Float.parseFloat(m.group()));
            }
        }
        // Sixteen or more values fill the matrix row by row from the first sixteen; any beyond
        // that are ignored.
        if (values.size() >= 16) {
            for (int i = 0; i < 16; i++) {
                t.setElement(i / 4, i % 4, values.get(i));
            }
            return;
        }
        int row = rowOf(key);
        // With exactly three values, column 3 of the row keeps its old value. Values past the
        // fourth are ignored.
        if (row < 0 || values.size() < 3) {
            return;
        }
        for (int c = 0; c < Math.min(4, values.size()); c++) {
            t.setElement(row, c, values.get(c));
        }
    }

    public static void parseLine(String[] parts, Matrix4f t) {
        parse(parts, t);
    }

    public static void parseRow(String[] parts, Matrix4f t) {
        parse(parts, t);
    }

    public static void parseInto(String[] parts, Matrix4f t) {
        parse(parts, t);
    }

    public static void applyTokens(String[] parts, Matrix4f t) {
        parse(parts, t);
    }

    /** The row named by a key: its last digit (0 to 3), or the axis letter x, y, z or w/t at its end. */
    private static int rowOf(String key) {
        // The last digit anywhere in the key wins: "row12" gives 2, and a digit from 4 to 9 gives
        // -1 without looking at letters.
        for (int i = key.length() - 1; i >= 0; i--) {
            char ch = key.charAt(i);
            if (Character.isDigit(ch)) {
                int row = ch - '0';
                return row <= 3 ? row : -1;
            }
        }
        // With no digit, an empty key must stop here, since charAt would throw below.
        if (key.isEmpty()) {
            return -1;
        }
        // Example: "rowx" gives 0 and "t" gives 3.
        switch (Character.toLowerCase(key.charAt(key.length() - 1))) {
            case 'x':
                return 0;
            case 'y':
                return 1;
            case 'z':
                return 2;
            case 'w':
            case 't':
                return 3;
            default:
                return -1;
        }
    }

    // ------------------------------------------------------------------ binary form

    /** Writes the sixteen values row by row as floats. */
    public static void write(Matrix4f t, DataOutputStream out) throws IOException {
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                // Always 64 bytes, big-endian as DataOutputStream writes them.
                out.writeFloat(t.getElement(r, c));
            }
        }
    }

    public static void write(Matrix4d m, DataOutputStream out) throws IOException {
        // Double values are narrowed to float before writing.
        write(new Transform(m), out);
    }

    /**
     * Writes the transform as {@link #write(Matrix4f, DataOutputStream)} does; the file's value format and
     * name prefix don't change how a transform is stored.
     */
    public static void write(Matrix4f t, DataOutputStream out, String format, String prefix) throws IOException {
        write(t, out);
    }

    public static void writeTransform(Matrix4f t, DataOutputStream out, String format, String prefix)
            throws IOException {
        write(t, out);
    }

    /** Reads sixteen floats, row by row, or column by column when {@code columnMajor}. */
    public static Transform read(DataInputStream in, boolean columnMajor) throws IOException {
        Transform t = new Transform();
        for (int i = 0; i < 16; i++) {
            // Fewer than 64 bytes left makes readFloat throw EOFException. The transform is then
            // lost.
            float v = in.readFloat();
            if (columnMajor) {
                // Column-major: value 1 lands in row 1, column 0.
                t.setElement(i % 4, i / 4, v);
            } else {
                t.setElement(i / 4, i % 4, v);
            }
        }
        return t;
    }

    public static Transform readTransform(DataInputStream in, boolean columnMajor) throws IOException {
        return read(in, columnMajor);
    }

    // ------------------------------------------------------------------ helpers

    /** x, y and z of a vecmath tuple, a geometry tuple or a double[3]/float[3]. */
    private static double[] coords(Object o) {
        if (o instanceof Tuple3d t) {
            return new double[] {t.x, t.y, t.z};
        }
        if (o instanceof Tuple3f t) {
            return new double[] {t.x, t.y, t.z};
        }
        if (o instanceof geometry.ClickEvent c) {
            return new double[] {c.getXd(), c.getYd(), c.getZd()};
        }
        // Arrays need at least three entries, and only the first three are used. Any other type
        // throws.
        if (o instanceof double[] d) {
            return new double[] {d[0], d[1], d[2]};
        }
        if (o instanceof float[] f) {
            return new double[] {f[0], f[1], f[2]};
        }
        throw new IllegalArgumentException("not a 3D tuple: " + o);
    }
}
