package unnamed;

import geometry.Axis;
import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point2;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.PointA;
import geometry.Shape2;
import geometry.Tuple;
import geometry.Tuple3;
import geometry.Vector2Ext;
import geometry.Vector3Ext;
import geometry.Vector4dExt;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;

/**
 * Static vector geometry on points and directions of any of the project's tuple types. Points and
 * vectors given as Object may be a vecmath Tuple3d/Tuple3f/Tuple2d/Tuple2f, a Point2, Tuple3,
 * Tuple or PointA, or a double[]/float[] of x, y (, z); 2D values have z = 0.
 * Conventions: difference/subtract/sub(a, b) = a - b; between/vectorBetween/delta(a, b) = b - a;
 * direction(a, b) is the unit vector from a to b.
 */
public final class VectorMath {

    /** Length of the diagonal of a unit cube. */
    public static final double DIAGONAL_FACTOR = Math.sqrt(3.0);
    /**
     * Starts at DIAGONAL_FACTOR, about 1.732, and can be reassigned; the constant stays fixed.
     */
    public static double diagonalFactor = DIAGONAL_FACTOR;

    /**
     * Near-zero threshold for squared lengths and determinants in closestPointOnRay, rayDistance
     * and intersectLinePlane; in closestPointOnRay a direction shorter than about 1e-6 counts as
     * zero.
     */
    private static final double EPS = 1e-12;

    private static boolean flagged;

    private VectorMath() {
    }

    public static boolean isFlagged() {
        return flagged;
    }

    public static void setFlagged(boolean value) {
        flagged = value;
    }

    // ---- coordinates of any tuple type

    static double[] xyz(Object o) {
        // Tests run in this order and the first match wins. Null matches none and throws
        // IllegalArgumentException, like any other type.
        if (o instanceof Tuple3d t) {
            return new double[] { t.x, t.y, t.z };
        }
        if (o instanceof Tuple3f t) {
            return new double[] { t.x, t.y, t.z };
        }
        if (o instanceof Point2 p) {
            return new double[] { p.getX(), p.getY(), p.getZ() };
        }
        if (o instanceof Tuple3 p) {
            return new double[] { p.getXd(), p.getYd(), p.getZd() };
        }
        if (o instanceof Tuple p) {
            return new double[] { p.getXd(), p.getYd(), p.getZd() };
        }
        if (o instanceof Tuple2d t) {
            return new double[] { t.x, t.y, 0.0 };
        }
        if (o instanceof Tuple2f t) {
            return new double[] { t.x, t.y, 0.0 };
        }
        if (o instanceof PointA p) {
            return new double[] { p.getX(), p.getY(), 0.0 };
        }
        if (o instanceof double[] d) {
            // Arrays need at least two elements; {1, 2} reads as (1, 2, 0), and elements after the
            // third are ignored.
            return new double[] { d[0], d[1], d.length > 2 ? d[2] : 0.0 };
        }
        if (o instanceof float[] f) {
            return new double[] { f[0], f[1], f.length > 2 ? f[2] : 0.0 };
        }
        throw new IllegalArgumentException("not a tuple: " + o);
    }

    private static double[] sub3(double[] a, double[] b) {
        return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
    }

    private static double dot3(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double[] cross3(double[] a, double[] b) {
        return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
    }

    private static double len3(double[] a) {
        return Math.sqrt(dot3(a, a));
    }

    private static double[] unit3(double[] a) {
        // A zero vector divides by zero and gives NaN components, not an exception; every result
        // normalized through here shares this.
        double l = len3(a);
        return new double[] { a[0] / l, a[1] / l, a[2] / l };
    }

    private static double[] scaleAdd3(double[] p, double[] d, double s) {
        return new double[] { p[0] + d[0] * s, p[1] + d[1] * s, p[2] + d[2] * s };
    }

    private static Vector3Ext vec(double[] a) {
        return new Vector3Ext(a[0], a[1], a[2]);
    }

    private static Point3dExt pt(double[] a) {
        return new Point3dExt(a[0], a[1], a[2]);
    }

    private static Point3fExt ptf(double[] a) {
        return new Point3fExt((float) a[0], (float) a[1], (float) a[2]);
    }

    private static Normal nrm(double[] a) {
        // Components are cast to float, and the result is not scaled to unit length.
        return new Normal((float) a[0], (float) a[1], (float) a[2]);
    }

    /** Cosine of the angle between a and b. */
    private static double cos3(double[] a, double[] b) {
        // NaN when either vector has zero length.
        return dot3(a, b) / (len3(a) * len3(b));
    }

    // ---- angles

    public static double toRadians(double degrees) {
        return Math.toRadians(degrees);
    }

    public static double toRadians(float degrees) {
        return Math.toRadians(degrees);
    }

    public static double toDegrees(double radians) {
        return Math.toDegrees(radians);
    }

    /** The same angle in (-pi, pi]. */
    public static double normalizeAngle(double angle) {
        // IEEEremainder gives [-pi, pi], and -pi is moved to pi: 3pi/2 gives -pi/2, and -pi or 3pi
        // gives pi.
        double a = Math.IEEEremainder(angle, 2.0 * Math.PI);
        return a <= -Math.PI ? a + 2.0 * Math.PI : a;
    }

    /** Angle at vertex (ax, ay, az) between the rays towards b and c, in radians. */
    public static double angleBetween(double ax, double ay, double az, double bx, double by, double bz, double cx, double cy,
            double cz) {
        double[] u = { bx - ax, by - ay, bz - az };
        double[] v = { cx - ax, cy - ay, cz - az };
        // Clamped because rounding can push the cosine just past 1 or -1, where acos gives NaN; a
        // zero-length ray still gives NaN.
        return Math.acos(Math.max(-1.0, Math.min(1.0, cos3(u, v))));
    }

    // ---- unit axes

    public static Normal unitX() {
        return new Normal(1f, 0f, 0f);
    }

    public static Normal unitY() {
        return new Normal(0f, 1f, 0f);
    }

    public static Normal unitZ() {
        return new Normal(0f, 0f, 1f);
    }

    /** The up axis (+Z), normal to the z = 0 plane that rings and sweeps are laid out in. */
    public static Normal upAxis() {
        return new Normal(0f, 0f, 1f);
    }

    /** The reference normal of an unrotated frame (+Z). */
    public static Normal identity() {
        return new Normal(0f, 0f, 1f);
    }

    /** Normal of a cap facing +Z. */
    public static Normal capNormal() {
        return new Normal(0f, 0f, 1f);
    }

    /**
     * +Y, unlike upAxis, which is +Z.
     */
    public static Vector3Ext up() {
        return new Vector3Ext(0.0, 1.0, 0.0);
    }

    public static Vector3Ext upVector() {
        return new Vector3Ext(0.0, 1.0, 0.0);
    }

    public static Vector3Ext getXAxis() {
        return new Vector3Ext(1.0, 0.0, 0.0);
    }

    public static Vector3Ext getYAxis() {
        return new Vector3Ext(0.0, 1.0, 0.0);
    }

    public static Vector3Ext getZAxis() {
        return new Vector3Ext(0.0, 0.0, 1.0);
    }

    /** The viewing direction of an unrotated camera (-Z). */
    public static Vector3Ext defaultAxis() {
        // Opposite to defaultNormal and upAxis.
        return new Vector3Ext(0.0, 0.0, -1.0);
    }

    /** The normal of an unrotated surface (+Z). */
    public static Vector3Ext defaultNormal() {
        return new Vector3Ext(0.0, 0.0, 1.0);
    }

    public static Shape2 origin() {
        return new Shape2(0.0, 0.0, 0.0);
    }

    // ---- dot products

    public static double dot(Object a, Object b) {
        return dot3(xyz(a), xyz(b));
    }

    public static double dot(double ax, double ay, double az, double bx, double by, double bz) {
        return ax * bx + ay * by + az * bz;
    }

    public static double dotAt(double ax, double ay, double az, double bx, double by, double bz) {
        return dot(ax, ay, az, bx, by, bz);
    }

    public static double dotComponents(double ax, double ay, double az, double bx, double by, double bz) {
        return dot(ax, ay, az, bx, by, bz);
    }

    public static double dotAxis(Object a, Object b) {
        return dot(a, b);
    }

    public static double dotProduct(Object a, Object b) {
        return dot(a, b);
    }

    /** Dot product of two vectors. */
    public static double dotVectors(Vector3d a, Vector3d b) {
        return dot(a, b);
    }

    /** Cosine of the angle between a and b. */
    public static double cosine(Object a, Object b) {
        return cos3(xyz(a), xyz(b));
    }

    /** Component of p along axis: the dot product of p and axis. */
    public static double project(Object p, Object axis) {
        return dot(p, axis);
    }

    // ---- cross products

    public static Vector3Ext cross(Vector3d a, Vector3d b) {
        return vec(cross3(xyz(a), xyz(b)));
    }

    /**
     * The float overload gives a Normal that is not scaled to unit length.
     */
    public static Normal cross(Vector3f a, Vector3f b) {
        return nrm(cross3(xyz(a), xyz(b)));
    }

    public static Vector3Ext cross(Vector3f a, Vector3d b) {
        return vec(cross3(xyz(a), xyz(b)));
    }

    /** a x b, scaled to unit length when normalize is set. */
    public static Vector3Ext cross(Object a, Object b, boolean normalize) {
        double[] c = cross3(xyz(a), xyz(b));
        // Parallel or zero inputs with normalize set give NaN.
        return vec(normalize ? unit3(c) : c);
    }

    public static Vector3Ext cross(double[] a, double[] b) {
        // Two-element arrays are read with z = 0.
        return vec(cross3(xyz(a), xyz(b)));
    }

    public static Vector3Ext cross(double ax, double ay, double az, double bx, double by, double bz) {
        return vec(cross3(new double[] { ax, ay, az }, new double[] { bx, by, bz }));
    }

    public static Vector3Ext crossOf(double ax, double ay, double az, double bx, double by, double bz) {
        return cross(ax, ay, az, bx, by, bz);
    }

    public static Vector3Ext crossVectors(Object a, Object b) {
        return vec(cross3(xyz(a), xyz(b)));
    }

    public static Vector3Ext crossProduct(Object a, Object b) {
        return vec(cross3(xyz(a), xyz(b)));
    }

    /** Unit normal of a x b. */
    public static Normal crossNormal(Object a, Object b) {
        // NaN for parallel inputs.
        return nrm(unit3(cross3(xyz(a), xyz(b))));
    }

    public static Normal crossNormals(Object a, Object b) {
        return crossNormal(a, b);
    }

    public static Normal crossPoints(Object a, Object b) {
        // Despite the Normal type, not scaled to unit length, unlike crossNormal.
        return nrm(cross3(xyz(a), xyz(b)));
    }

    // ---- differences and directions

    public static Vector3Ext difference(Point3d a, Object b) {
        return vec(sub3(xyz(a), xyz(b)));
    }

    public static Vector3Ext difference(Vector3d a, Object b) {
        return vec(sub3(xyz(a), xyz(b)));
    }

    public static Normal difference(Point3f a, Object b) {
        // A float Normal of a - b, not scaled to unit length.
        return nrm(sub3(xyz(a), xyz(b)));
    }

    public static Vector3Ext subtract(Object a, Object b) {
        return vec(sub3(xyz(a), xyz(b)));
    }

    public static Vector3Ext sub(Object a, Object b) {
        return subtract(a, b);
    }

    /** a - b in the plane. */
    public static Vector2Ext subtract2d(PointA a, PointA b) {
        return new Vector2Ext(a.getX() - b.getX(), a.getY() - b.getY());
    }

    /** Subtracts b from a in place. */
    public static void subtractInPlace(Tuple3d a, Tuple3d b) {
        // Changes a; b stays as it is.
        a.sub(b);
    }

    public static Vector3Ext between(Point3d a, Object b) {
        return vec(sub3(xyz(b), xyz(a)));
    }

    public static Vector3Ext between(double ax, double ay, double az, double bx, double by, double bz) {
        return new Vector3Ext(bx - ax, by - ay, bz - az);
    }

    public static Vector2Ext between(Point22 a, PointA b) {
        return new Vector2Ext(b.getX() - a.getX(), b.getY() - a.getY());
    }

    /** b - a. */
    public static Vector3Ext vectorFromTo(Point3d a, Point3d b) {
        return vec(sub3(xyz(b), xyz(a)));
    }

    public static Vector3Ext delta(Object a, Object b) {
        return vec(sub3(xyz(b), xyz(a)));
    }

    public static Vector3Ext vectorBetween(Point3d a, Object b) {
        return vec(sub3(xyz(b), xyz(a)));
    }

    public static Normal vectorBetween(Point3f a, Object b) {
        return nrm(sub3(xyz(b), xyz(a)));
    }

    public static Vector2Ext vectorBetween(Point22 a, PointA b) {
        return new Vector2Ext(b.getX() - a.getX(), b.getY() - a.getY());
    }

    public static Vector3Ext toVector(Object a, Object b) {
        return vec(sub3(xyz(b), xyz(a)));
    }

    public static Vector3Ext direction(Point3d a, Object b) {
        // Equal points give NaN, as in every direction method here.
        return vec(unit3(sub3(xyz(b), xyz(a))));
    }

    public static Vector3Ext direction(double[] a, double[] b) {
        return vec(unit3(sub3(xyz(b), xyz(a))));
    }

    public static Normal direction(Point3f a, Object b) {
        return nrm(unit3(sub3(xyz(b), xyz(a))));
    }

    public static Shape2 direction(Tuple2f a, Object b) {
        // The result's z is 0 only when b is 2D too; a 3D b keeps its z share.
        double[] d = unit3(sub3(xyz(b), xyz(a)));
        return new Shape2(d[0], d[1], d[2]);
    }

    public static Vector3Ext directionBetween(Object a, Object b) {
        return vec(unit3(sub3(xyz(b), xyz(a))));
    }

    public static Vector3Ext directionBetween(double ax, double ay, double az, double bx, double by, double bz) {
        return vec(unit3(new double[] { bx - ax, by - ay, bz - az }));
    }

    /** Unit direction from a to b. */
    public static Vector3Ext lineNormal(Object a, Object b) {
        return directionBetween(a, b);
    }

    public static Normal normalBetween(Object a, Object b) {
        return nrm(unit3(sub3(xyz(b), xyz(a))));
    }

    public static Vector3Ext negated(Tuple3d v) {
        // A new vector; v is left as it is, unlike in orient.
        return new Vector3Ext(-v.x, -v.y, -v.z);
    }

    /** Flips v in place when it points away from +Z by more than the tolerance allows. */
    public static void orient(Tuple3d v, double tolerance) {
        // Only z is checked: with tolerance 0.1, z = -0.05 stays and z = -0.2 is flipped.
        if (v.z < -tolerance) {
            v.negate();
        }
    }

    public static double length(Object v) {
        return len3(xyz(v));
    }

    // ---- distances

    public static double distance(Object a, Object b) {
        return len3(sub3(xyz(a), xyz(b)));
    }

    public static double distance(double ax, double ay, double az, double bx, double by, double bz) {
        double dx = ax - bx, dy = ay - by, dz = az - bz;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public static double distanceSquared(Object a, Object b) {
        double[] d = sub3(xyz(a), xyz(b));
        return dot3(d, d);
    }

    public static double distanceSquared(double ax, double ay, double az, double bx, double by, double bz) {
        double dx = ax - bx, dy = ay - by, dz = az - bz;
        return dx * dx + dy * dy + dz * dz;
    }

    public static double distanceBetween(Object a, Object b) {
        return distance(a, b);
    }

    public static double distanceBetween(double ax, double ay, double az, double bx, double by, double bz) {
        return distance(ax, ay, az, bx, by, bz);
    }

    public static double pointDistance(double ax, double ay, double az, double bx, double by, double bz) {
        return distance(ax, ay, az, bx, by, bz);
    }

    /**
     * Distance from a to b measured along dir: the component of b - a along dir, negative when b
     * lies behind a.
     */
    public static double distance(Object a, Object b, Object dir) {
        // dir needs no unit length: a at the origin, b = (3, 4, 0) and dir = (2, 0, 0) give 3.
        return dot3(sub3(xyz(b), xyz(a)), unit3(xyz(dir)));
    }

    /** Signed distance from (px, py, pz) to the plane through (cx, cy, cz) with normal (nx, ny, nz). */
    public static double distanceToPlane(double px, double py, double pz, double cx, double cy, double cz, double nx,
            double ny, double nz) {
        return planeDistance(px, py, pz, cx, cy, cz, nx, ny, nz);
    }

    /** Distance between two points. */
    public static double distanceFromTo(Point3d a, Point3d b) {
        return a.distance(b);
    }

    /** Distance from p to the line through linePoint along dir. */
    public static double distanceToLine(Object p, Object linePoint, Object dir) {
        double[] u = unit3(xyz(dir));
        double[] d = sub3(xyz(p), xyz(linePoint));
        // Length of d x u with u of unit length: p = (0, 2, 0) and the line through the origin
        // along (5, 0, 0) give 2.
        return len3(cross3(d, u));
    }

    public static double distanceToAxis(Object p, Object axisOrigin, Object axis) {
        return distanceToLine(p, axisOrigin, axis);
    }

    /** Signed distance from p to the plane through planePoint with the given normal. */
    public static double distanceToPlane(Object p, Object planePoint, Object normal) {
        // Positive on the side the normal points to; the normal's length does not matter.
        return dot3(sub3(xyz(p), xyz(planePoint)), unit3(xyz(normal)));
    }

    /** a*x + b*y + c*z + d for the plane (a, b, c, d). */
    public static double planeDistance(double x, double y, double z, Vector4dExt plane) {
        // Not divided by the normal's length, so it is a true distance only when the plane's (x,
        // y, z) has unit length.
        return plane.x * x + plane.y * y + plane.z * z + plane.w;
    }

    /** Signed distance from p to the plane through c with normal n. */
    public static double planeDistance(double px, double py, double pz, double cx, double cy, double cz, double nx, double ny,
            double nz) {
        double[] n = unit3(new double[] { nx, ny, nz });
        return (px - cx) * n[0] + (py - cy) * n[1] + (pz - cz) * n[2];
    }

    /**
     * The point of the line through origin along dir nearest to p; with {@code rayOnly} the line is the ray that
     * starts at origin, so no point behind origin is returned.
     */
    public static Point3dExt closestPointOnRay(Point3d p, Point3d origin, Tuple3d dir, boolean rayOnly) {
        double[] d = { dir.x, dir.y, dir.z };
        double len2 = dot3(d, d);
        if (len2 < EPS) {
            return new Point3dExt(origin);
        }
        // t is in units of dir: p = (2, 3, 0), origin at zero and dir = (4, 0, 0) give t = 0.5 and
        // the point (2, 0, 0).
        double t = ((p.x - origin.x) * d[0] + (p.y - origin.y) * d[1] + (p.z - origin.z) * d[2]) / len2;
        if (rayOnly && t < 0) {
            t = 0;
        }
        return new Point3dExt(origin.x + t * d[0], origin.y + t * d[1], origin.z + t * d[2]);
    }

    /** Parameter t of the point on the ray (origin, dir) nearest to the line (lineOrigin, lineDir). */
    public static double rayDistance(Object origin, Object dir, Object lineOrigin, Object lineDir) {
        double[] p = xyz(origin), d = xyz(dir), q = xyz(lineOrigin), e = xyz(lineDir);
        double[] w = sub3(p, q);
        double a = dot3(d, d), b = dot3(d, e), c = dot3(e, e), dd = dot3(d, w), ee = dot3(e, w);
        // den is the squared length of d x e, zero for parallel lines; infinity then marks that no
        // single point exists, which closestPoint and closestPointAlong test for.
        double den = a * c - b * b;
        if (Math.abs(den) < EPS) {
            return Double.POSITIVE_INFINITY;
        }
        // t is in units of dir: from the origin along (1, 0, 0) against the line through (2, 1, 0)
        // along (0, 0, 1), t = 2.
        return (b * ee - c * dd) / den;
    }

    // ---- comparisons

    /** True when the directions are parallel within the cosine tolerance (opposite also counts if eitherWay). */
    public static boolean isParallel(Object a, Object b, double cosTolerance, boolean eitherWay) {
        double c = cos3(xyz(a), xyz(b));
        // The tolerance is a cosine: 0.99 allows about 8.1 degrees. A zero vector gives NaN, which
        // never passes.
        return (eitherWay ? Math.abs(c) : c) >= cosTolerance;
    }

    public static boolean isAligned(Object a, Object b, double cosTolerance, boolean eitherWay) {
        return isParallel(a, b, cosTolerance, eitherWay);
    }

    public static boolean withinTolerance(Object a, Object b, double cosTolerance, boolean eitherWay) {
        return isParallel(a, b, cosTolerance, eitherWay);
    }

    public static boolean sameDirection(double ax, double ay, double az, double bx, double by, double bz,
            double cosTolerance, boolean eitherWay) {
        return isParallel(new double[] { ax, ay, az }, new double[] { bx, by, bz }, cosTolerance, eitherWay);
    }

    /** True when the angle between the directions is at most maxAngle radians (or pi - maxAngle if eitherWay). */
    public static boolean areParallel(Object a, Object b, double maxAngle, boolean eitherWay) {
        double c = Math.max(-1.0, Math.min(1.0, cos3(xyz(a), xyz(b))));
        // With eitherWay the angle lies in [0, pi/2]; NaN from a zero vector fails the test.
        double angle = Math.acos(eitherWay ? Math.abs(c) : c);
        return angle <= maxAngle;
    }

    /** True when the directions are equal within 1e-9 (or opposite, if eitherWay). */
    public static boolean isSame(Object a, Object b, boolean eitherWay) {
        // A cosine of 1 - 1e-9 is an angle of about 4.5e-5 radians.
        return isParallel(a, b, 1.0 - 1e-9, eitherWay);
    }

    public static boolean isSamePoint(double[] a, double[] b) {
        // An absolute tolerance, whatever the size of the coordinates.
        return distance(a, b) < 1e-9;
    }

    // ---- moving points

    public static Point3dExt offset(Point3d p, Object dir, double s) {
        return pt(scaleAdd3(xyz(p), xyz(dir), s));
    }

    public static Point3fExt offset(Point3f p, Object dir, double s) {
        // The result is rounded to float.
        return ptf(scaleAdd3(xyz(p), xyz(dir), s));
    }

    public static Point3dExt offsetAlong(Object p, Object dir, double s) {
        return pt(scaleAdd3(xyz(p), xyz(dir), s));
    }

    /** p moved by the vector v. */
    public static Point3dExt offset(Point3d p, Object v) {
        return add(p, v);
    }

    /** The point p moved by the vector n. */
    public static Point3dExt movedBy(Point2 p, Axis n) {
        return add(p, n);
    }

    public static Point3dExt offsetPoint(Point3d p, Object dir, double s) {
        return offset(p, dir, s);
    }

    public static Point3dExt scaleAdd(Point3d p, Object dir, double s) {
        return offset(p, dir, s);
    }

    public static Point3dExt moveAlong(Point3d p, Object dir, double s) {
        return offset(p, dir, s);
    }

    public static Point3dExt stepAlong(Point3d p, Vector3d dir, double s) {
        return offset(p, dir, s);
    }

    public static Point3dExt scaled(Object p, Object dir, double s) {
        return pt(scaleAdd3(xyz(p), xyz(dir), s));
    }

    public static Point3dExt add(Object p, Object v) {
        return pt(scaleAdd3(xyz(p), xyz(v), 1.0));
    }

    public static Point3dExt translate(Object p, Object v) {
        return add(p, v);
    }

    public static Point3dExt offsetBy(Object p, Object v) {
        return add(p, v);
    }

    public static Point22 pointAtProjection(Point22 c, Vector2Ext axis, double t) {
        return new Point22(c.x + axis.x * t, c.y + axis.y * t);
    }

    public static Point3dExt midpoint(Point3d a, Object b) {
        double[] p = xyz(a), q = xyz(b);
        return new Point3dExt((p[0] + q[0]) / 2, (p[1] + q[1]) / 2, (p[2] + q[2]) / 2);
    }

    public static Point3fExt midpoint(Point3f a, Object b) {
        double[] p = xyz(a), q = xyz(b);
        return ptf(new double[] { (p[0] + q[0]) / 2, (p[1] + q[1]) / 2, (p[2] + q[2]) / 2 });
    }

    /** Mirror image of p in the plane through planePoint with the given normal. */
    public static Point3dExt reflect(Object p, Object normalOfP, Object planePoint, Object normal) {
        double[] n = unit3(xyz(normal));
        double d = dot3(sub3(xyz(p), xyz(planePoint)), n);
        // Moved twice its distance: p = (0, 0, 3) mirrored in the plane z = 0 gives (0, 0, -3).
        return pt(scaleAdd3(xyz(p), n, -2.0 * d));
    }

    // ---- projections and intersections

    /** p projected onto the plane through planePoint with the given normal. */
    public static Point3dExt closestPointOnPlane(Object p, Object planePoint, Object normal, boolean unused) {
        double[] n = unit3(xyz(normal));
        double d = dot3(sub3(xyz(p), xyz(planePoint)), n);
        // The normal's length does not matter: p = (1, 2, 5), plane z = 1 and normal (0, 0, 2)
        // give (1, 2, 1).
        return pt(scaleAdd3(xyz(p), n, -d));
    }

    /** p projected onto the plane through planePoint with the given normal. */
    public static Point3fExt closestPointOnPlane(Point3f p, Object planePoint, Object normal, boolean unused) {
        double[] n = unit3(xyz(normal));
        double d = dot3(sub3(xyz(p), xyz(planePoint)), n);
        return ptf(scaleAdd3(xyz(p), n, -d));
    }

    /** p projected onto the plane through planePoint with the given normal, as seen from origin. */
    public static Point3dExt projectOntoPlane(Point3dExt p, Point3dExt planePoint, Object normal, Point3dExt origin) {
        // The result is relative to origin, the projected point minus origin, not a world point.
        return pt(sub3(xyz(closestPointOnPlane((Object) p, planePoint, normal, false)), xyz(origin)));
    }

    /** p projected onto the plane through planePoint with the given normal. */
    public static Point3fExt projectOntoPlane(Point3f p, Object planePoint, Object normal, boolean unused) {
        return closestPointOnPlane(p, planePoint, normal, unused);
    }

    /** The point p projected onto the plane through the origin with the given normal. */
    public static Point3dExt projectOntoPlane(Tuple3 p, Axis normal) {
        double[] n = unit3(xyz(normal));
        double[] a = xyz(p);
        // The plane passes through the world origin.
        double[] r = scaleAdd3(a, n, -dot3(a, n));
        return new Point3dExt(r[0], r[1], r[2]);
    }

    /** The vector v with its component along normal removed; a unit vector when normalize is set. */
    public static Vector3Ext projectOntoPlane(Object v, Object normal, boolean normalize) {
        double[] n = unit3(xyz(normal));
        double[] a = xyz(v);
        double[] r = scaleAdd3(a, n, -dot3(a, n));
        // With normalize, a v along the normal leaves zero and gives NaN.
        return vec(normalize ? unit3(r) : r);
    }

    /** The point p moved by the vector v. */
    public static Point3dExt projectOnto(Object p, Object v) {
        return add(p, v);
    }

    /**
     * The point on the line (linePoint, dir) nearest to p; with forwardOnly, a point behind linePoint
     * gives linePoint itself.
     */
    public static Point3dExt projectPoint(Object p, Object linePoint, Object dir, boolean forwardOnly) {
        double[] d = unit3(xyz(dir));
        // dir is made unit length, so t is a distance along the line.
        double t = dot3(sub3(xyz(p), xyz(linePoint)), d);
        if (forwardOnly && t < 0) {
            t = 0;
        }
        return pt(scaleAdd3(xyz(linePoint), d, t));
    }

    /** The point on the line (p, dir) nearest to the line (q, dir2); null for parallel lines. */
    public static Point3dExt closestPoint(Object p, Object dir, Object q, Object dir2) {
        double t = rayDistance(p, dir, q, dir2);
        // t is in units of dir as given, and the point uses the same unscaled dir, so the two
        // agree.
        return Double.isInfinite(t) ? null : pt(scaleAdd3(xyz(p), xyz(dir), t));
    }

    /**
     * The point on the line (p, dir) nearest to the line (q, dir2); null for parallel lines, and for a
     * point behind p when forwardOnly is set.
     */
    public static Point3dExt closestPointAlong(Object p, Object dir, Object q, Object dir2, boolean forwardOnly) {
        double t = rayDistance(p, dir, q, dir2);
        // forwardOnly gives null behind p, where projectPoint and closestPointOnRay clamp to the
        // start instead.
        if (Double.isInfinite(t) || (forwardOnly && t < 0)) {
            return null;
        }
        return pt(scaleAdd3(xyz(p), xyz(dir), t));
    }

    public static Point3dExt closestPoint(Object p, Object dir, Object q, Object dir2, boolean forwardOnly) {
        return closestPointAlong(p, dir, q, dir2, forwardOnly);
    }

    /** Where the line (q, dir2) meets the plane through p with the normal dir; null when parallel. */
    public static Point3dExt intersectLines(Object p, Object dir, Object q, Object dir2) {
        // Unlike the five-argument overload, a plane intersection: p and dir are the plane, q and
        // dir2 the line.
        return intersectPlane(p, dir, q, dir2);
    }

    public static Point3dExt intersectLines(Object p, Object dir, Object q, Object dir2, boolean forwardOnly) {
        return closestPointAlong(p, dir, q, dir2, forwardOnly);
    }

    public static Point3dExt intersect(Object p, Object dir, Object q, Object dir2) {
        return closestPoint(p, dir, q, dir2);
    }

    public static Point3dExt intersect(Object p, Object dir, Object q, Object dir2, boolean forwardOnly) {
        return closestPointAlong(p, dir, q, dir2, forwardOnly);
    }

    public static Point3dExt nearestPoint(Object p, Object dir, Object q, Object dir2, boolean forwardOnly) {
        return closestPointAlong(p, dir, q, dir2, forwardOnly);
    }

    public static Point3dExt nearestPointTo(Object p, Object dir, Object q, Object dir2, boolean forwardOnly) {
        return closestPointAlong(p, dir, q, dir2, forwardOnly);
    }

    public static Point3dExt intersectAxisRay(Object p, Object dir, Object q, Object dir2) {
        return closestPoint(p, dir, q, dir2);
    }

    /** Where the line (linePoint, lineDir) meets the plane (planePoint, normal); null when parallel. */
    public static Point3dExt intersectLinePlane(Object linePoint, Object lineDir, Object planePoint, Object normal) {
        double[] p = xyz(linePoint), d = xyz(lineDir), n = xyz(normal);
        // A line parallel to the plane, whether inside it or not, gives null.
        double den = dot3(d, n);
        if (Math.abs(den) < EPS) {
            return null;
        }
        // A line from (0, 0, 5) along (0, 0, -1) and the plane z = 1 with normal (0, 0, 1) give t
        // = 4, the point (0, 0, 1).
        double t = dot3(sub3(xyz(planePoint), p), n) / den;
        return pt(scaleAdd3(p, d, t));
    }

    /** Where the line (linePoint, lineDir) meets the plane (planePoint, normal); null when parallel. */
    public static Point3dExt intersectPlane(Object planePoint, Object normal, Object linePoint, Object lineDir) {
        // The plane comes first here; intersectLinePlane takes the line first.
        return intersectLinePlane(linePoint, lineDir, planePoint, normal);
    }

    public static Point3dExt intersectPlaneFrom(Object planePoint, Object normal, Object linePoint, Object lineDir) {
        return intersectLinePlane(linePoint, lineDir, planePoint, normal);
    }

    public static Point3dExt intersectPlane(double qx, double qy, double qz, double nx, double ny, double nz, double px,
            double py, double pz, double dx, double dy, double dz) {
        // Plane (q, n) first, then line (p, d).
        return intersectLinePlane(new double[] { px, py, pz }, new double[] { dx, dy, dz }, new double[] { qx, qy, qz },
                new double[] { nx, ny, nz });
    }

    /** p moved along dir onto the plane (planePoint, normal). */
    public static Point3dExt projectToPlane(Object p, Object dir, Object planePoint, Object normal) {
        return intersectLinePlane(p, dir, planePoint, normal);
    }

    /**
     * Coordinates of (px, py, pz) in the frame with origin o, local z axis n and local y axis close
     * to u: x = u x n, y = n x x, all unit length.
     */
    public static Point3dExt transformPoint(double px, double py, double pz, double nx, double ny, double nz, double ux,
            double uy, double uz, double ox, double oy, double oz) {
        Point3dExt out = new Point3dExt();
        transformPointInto(px, py, pz, nx, ny, nz, ux, uy, uz, ox, oy, oz, out);
        return out;
    }

    public static void transformPointInto(double px, double py, double pz, double nx, double ny, double nz, double ux,
            double uy, double uz, double ox, double oy, double oz, Point3dExt out) {
        double[] n = unit3(new double[] { nx, ny, nz });
        // A u parallel to n gives a zero cross product and NaN coordinates.
        double[] x = unit3(cross3(new double[] { ux, uy, uz }, n));
        // n and x are unit length and perpendicular, so y needs no normalizing.
        double[] y = cross3(n, x);
        double[] d = { px - ox, py - oy, pz - oz };
        // With n = (0, 0, 1), u = (0, 1, 0) and o at zero the frame is the world one: (3, 4, 5)
        // stays (3, 4, 5).
        out.set(dot3(d, x), dot3(d, y), dot3(d, n));
    }

    public static Point3dExt project(double px, double py, double pz, double nx, double ny, double nz, double ux, double uy,
            double uz, double ox, double oy, double oz) {
        return transformPoint(px, py, pz, nx, ny, nz, ux, uy, uz, ox, oy, oz);
    }

    public static void projectOntoPlane(double px, double py, double pz, double nx, double ny, double nz, double ux,
            double uy, double uz, double ox, double oy, double oz, Point3dExt out) {
        transformPointInto(px, py, pz, nx, ny, nz, ux, uy, uz, ox, oy, oz, out);
    }

    /**
     * Coordinates of p in a frame with the given normal as its z axis: x is the up axis (+Y, or +X
     * when the normal is along Y) crossed with the normal.
     */
    public static Point3fExt toNormalFrame(Object p, Object normal) {
        double[] n = unit3(xyz(normal));
        // Switches to +X when the normal is within about 8.1 degrees of the Y axis, where up x n
        // would be near zero.
        double[] up = Math.abs(n[1]) > 0.99 ? new double[] { 1, 0, 0 } : new double[] { 0, 1, 0 };
        double[] x = unit3(cross3(up, n));
        double[] y = cross3(n, x);
        double[] q = xyz(p);
        // p is not offset: the frame's origin is the world origin.
        return ptf(new double[] { dot3(q, x), dot3(q, y), dot3(q, n) });
    }

    /** The unit axis of the key named AXISX, AXISY or AXISZ; null for any other key. */
    public static Axis axisOf(PropertyKey key) {
        // Matched by name, so any key named AXISX, AXISY or AXISZ gives an axis, not only
        // Alignment's constants.
        String name = key == null ? "" : key.name();
        if (Alignment.AXISX.name().equals(name)) {
            return new Vector3Ext(1.0, 0.0, 0.0);
        }
        if (Alignment.AXISY.name().equals(name)) {
            return new Vector3Ext(0.0, 1.0, 0.0);
        }
        if (Alignment.AXISZ.name().equals(name)) {
            return new Vector3Ext(0.0, 0.0, 1.0);
        }
        return null;
    }

    // ---- matrices

    /**
     * World-to-camera matrix of a camera at eye looking along forward with the given up vector: the
     * camera looks down its -Z axis with +Y up.
     */
    public static Matrix4dExt createViewMatrix(Object eye, Object up, Object forward) {
        double[] f = unit3(xyz(forward));
        // A forward parallel to up gives NaN.
        double[] s = unit3(cross3(f, xyz(up)));
        double[] u = cross3(s, f);
        double[] e = xyz(eye);
        Matrix4dExt m = new Matrix4dExt();
        m.setRow(0, s[0], s[1], s[2], -dot3(s, e));
        m.setRow(1, u[0], u[1], u[2], -dot3(u, e));
        // Translation is -R * eye: eye (0, 0, 5) looking along (0, 0, -1) with up (0, 1, 0) maps
        // the eye to zero and the world origin to (0, 0, -5), in front of the camera.
        m.setRow(2, -f[0], -f[1], -f[2], dot3(f, e));
        m.setRow(3, 0.0, 0.0, 0.0, 1.0);
        return m;
    }

    public static Matrix4dExt lookAt(Object eye, Object up, Object forward) {
        return createViewMatrix(eye, up, forward);
    }

    /**
     * The world point p in the frame given by its origin and basis (the frame's axes as columns): the
     * coordinates c with p = origin + basis * c. As a direction (origin not subtracted) when vector.
     */
    public static Point3dExt toLocal(Point3dExt p, Point3dExt origin, org.jogamp.vecmath.Matrix3d basis, boolean vector) {
        Vector3d d = new Vector3d(p);
        // With vector set or no origin the offset is skipped; a null basis keeps world axes.
        if (!vector && origin != null) {
            d.sub(origin);
        }
        if (basis != null) {
            // Inverted on a copy, so the caller's basis is not changed; a singular basis makes
            // vecmath throw SingularMatrixException.
            org.jogamp.vecmath.Matrix3d inverse = new org.jogamp.vecmath.Matrix3d(basis);
            inverse.invert();
            inverse.transform(d);
        }
        return new Point3dExt(d);
    }
    /**
     * The point where the line from eye through p meets the plane through planePoint with the given normal;
     * p itself if the line runs parallel to the plane.
     */
    public static Point3dExt projectOnto(Object p, Object planePoint, Object normal, Object eye) {
        double[] e = xyz(eye);
        double[] d = sub3(xyz(p), e);
        double[] n = xyz(normal);
        double denom = dot3(d, n);
        // Same threshold as EPS. The normal needs no unit length, since it appears in both parts
        // of the ratio.
        if (Math.abs(denom) < 1e-12) {
            return pt(xyz(p));
        }
        return pt(scaleAdd3(e, d, dot3(sub3(xyz(planePoint), e), n) / denom));
    }

    /** The magnitude (absolute value) of a scalar. */
    public static double magnitude(double value) {
        return Math.abs(value);
    }

    /** A copy of the 2D vector v times s. */
    public static Vector2Ext scaled(Vector2Ext v, double s) {
        return new Vector2Ext(v.x * s, v.y * s);
    }

    /**
     * Whether the direction of v lies within the angle whose cosine is minCos of the pattern's direction; with
     * either, the opposite direction matches too. A zero vector matches nothing.
     */
    public static boolean matchesShape(org.jogamp.vecmath.Tuple3d v, org.jogamp.vecmath.Tuple3d pattern, double minCos,
            boolean either) {
        double lv = Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
        double lp = Math.sqrt(pattern.x * pattern.x + pattern.y * pattern.y + pattern.z * pattern.z);
        // Zero vectors are rejected before dividing, so the result is false without a NaN test.
        if (lv == 0.0 || lp == 0.0) {
            return false;
        }
        double cos = (v.x * pattern.x + v.y * pattern.y + v.z * pattern.z) / (lv * lp);
        return (either ? Math.abs(cos) : cos) >= minCos;
    }
}
