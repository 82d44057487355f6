package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector2dExt;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import java.nio.file.Path;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Vector and point math shared by the scene code. Tuple arguments are read through
 * {@link #coords(Object)}, so any vecmath 3D tuple (double or float, point or vector) or a
 * three-element array is accepted; methods that build a point of the caller's kind copy the
 * first argument and move the copy.
 */
public class Geometry2 extends Projector3 implements Bindable, NodeOwner, app.graphics.SourceFactory<Path> {

    /** Below this length a vector counts as zero. */
    public static final double EPSILON = 1.0e-9;

    /** Ratio of a circle's diameter to the side of the square it is drawn in (the square's diagonal). */
    public static final double CIRCLE_FACTOR = Math.sqrt(2.0);

    /** Distance used for a point "far" along a direction. */
    public static final double FAR_DISTANCE = 1.0e6;

    /** Flags shared by every caller; null until set. */
    private static String[] flags;

    /** Guard strings shared by every caller; null until set. */
    private static String[] guard;

    /** Whether this geometry is shown in the views. */
    private boolean shown = true;

    public boolean isShown() {
        return shown;
    }

    /**
     * isShown and isVisible read the same flag.
     */
    public boolean isVisible() {
        return shown;
    }

    public void show() {
        shown = true;
    }

    public void hide() {
        shown = false;
    }

    // Static state

    public static String[] flags() { return flags; }

    public static void setFlags(String[] flags) { Geometry2.flags = flags; }

    public static String[] getGuard() { return guard; }

    public static void setGuard(String[] guard) { Geometry2.guard = guard; }

    // Reading and writing tuples

    /**
     * The x, y and z of a vecmath tuple or array; 2D tuples get z = 0.
     */
    public static double[] coords(Object o) {
        // PositionedColor is checked first. The Tuple3 checks come before Tuple2, and each call
        // returns a new array that callers may change.
        if (o instanceof PositionedColor p) {
            return new double[] { p.getX(), p.getY(), p.getZ() };
        }
        if (o instanceof Tuple3d t) {
            return new double[] { t.x, t.y, t.z };
        }
        if (o instanceof Tuple3f t) {
            return new double[] { t.x, t.y, t.z };
        }
        if (o instanceof Tuple2d t) {
            return new double[] { t.x, t.y, 0.0 };
        }
        if (o instanceof Tuple2f t) {
            return new double[] { t.x, t.y, 0.0 };
        }
        // Arrays need at least two elements or indexing throws. Elements past the third are
        // ignored.
        if (o instanceof double[] a) {
            return new double[] { a[0], a[1], a.length > 2 ? a[2] : 0.0 };
        }
        if (o instanceof float[] a) {
            return new double[] { a[0], a[1], a.length > 2 ? a[2] : 0.0 };
        }
        // A null argument also ends here, as "not a tuple: null".
        throw new IllegalArgumentException("not a tuple: " + o);
    }

    /**
     * 2D tuples and two-element arrays drop z. Float targets are narrowed by a plain cast.
     */
    private static void store(Object target, double x, double y, double z) {
        if (target instanceof Tuple3d t) {
            t.set(x, y, z);
        } else if (target instanceof Tuple3f t) {
            t.set((float) x, (float) y, (float) z);
        } else if (target instanceof Tuple2d t) {
            t.set(x, y);
        } else if (target instanceof Tuple2f t) {
            t.set((float) x, (float) y);
        } else if (target instanceof double[] a) {
            a[0] = x;
            a[1] = y;
            if (a.length > 2) {
                a[2] = z;
            }
        } else if (target instanceof float[] a) {
            a[0] = (float) x;
            a[1] = (float) y;
            if (a.length > 2) {
                a[2] = (float) z;
            }
        } else {
            throw new IllegalArgumentException("not a tuple: " + target);
        }
    }

    /**
     * A new tuple of the same class as t, holding (x, y, z).
     */
    @SuppressWarnings("unchecked")
    private static <T> T copyWith(T t, double x, double y, double z) {
        // clone keeps the runtime class, so a Point3dExt stays a Point3dExt. PositionedColor can
        // be read by coords but not copied here, so offset or midpoint on one throws.
        Object copy;
        if (t instanceof Tuple3d d) {
            copy = d.clone();
        } else if (t instanceof Tuple3f f) {
            copy = f.clone();
        } else if (t instanceof Tuple2d d) {
            copy = d.clone();
        } else if (t instanceof Tuple2f f) {
            copy = f.clone();
        } else if (t instanceof double[] a) {
            copy = a.clone();
        } else if (t instanceof float[] a) {
            copy = a.clone();
        } else {
            throw new IllegalArgumentException("not a tuple: " + t);
        }
        store(copy, x, y, z);
        // The unchecked cast holds because the copy has the class of t.
        return (T) copy;
    }

    /**
     * Copies the coordinates of source into target.
     */
    public static void copyInto(Object source, Object target) {
        double[] s = coords(source);
        store(target, s[0], s[1], s[2]);
    }

    private static Point3dExt point(double[] c) {
        return new Point3dExt(c[0], c[1], c[2]);
    }

    private static Vector3dExt vector(double[] c) {
        return new Vector3dExt(c[0], c[1], c[2]);
    }

    private static Point3fExt pointF(double[] c) {
        return new Point3fExt((float) c[0], (float) c[1], (float) c[2]);
    }

    private static Vector3fExt vectorF(double[] c) {
        return new Vector3fExt((float) c[0], (float) c[1], (float) c[2]);
    }

    // Plain arithmetic on coordinate arrays

    private static double[] sub(double[] a, double[] b) {
        return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
    }

    private static double[] addScaled(double[] a, double[] d, double s) {
        return new double[] { a[0] + s * d[0], a[1] + s * d[1], a[2] + s * d[2] };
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

    /** a scaled to unit length, or null if it is (nearly) zero. */
    private static double[] unit(double[] a) {
        double l = len3(a);
        // EPSILON is compared with the length itself, not with the squared length.
        if (l < EPSILON) {
            return null;
        }
        return new double[] { a[0] / l, a[1] / l, a[2] / l };
    }

    /** a scaled to unit length, or a itself if it is (nearly) zero. */
    private static double[] unitOrSelf(double[] a) {
        double[] u = unit(a);
        return u == null ? a : u;
    }

    /**
     * Parameter t of the point p + t d where the line meets the plane (q, n); NaN if parallel.
     */
    private static double linePlaneParam(double[] p, double[] d, double[] q, double[] n) {
        // t = (q - p)·n / (d·n). For example, p=(0,0,0), d=(0,0,2), q=(0,0,4), n=(0,0,1) give t=2.
        // The threshold is absolute, so a very short d or n counts as parallel.
        double den = dot3(d, n);
        if (Math.abs(den) < EPSILON) {
            return Double.NaN;
        }
        return dot3(sub(q, p), n) / den;
    }

    /**
     * Parameter t of the point on line 1 (p1 + t d1) closest to line 2; NaN if they are parallel.
     */
    private static double closestParam(double[] p1, double[] d1, double[] p2, double[] d2) {
        // Example: p1=(0,0,0), d1=(1,0,0), p2=(2,1,0), d2=(0,1,0) give a=1, b=0, c=1, d=-2, e=-1
        // and den=1, so t=2 and the point is (2,0,0).
        double a = dot3(d1, d1);
        double b = dot3(d1, d2);
        double c = dot3(d2, d2);
        double[] w = sub(p1, p2);
        double d = dot3(d1, w);
        double e = dot3(d2, w);
        double den = a * c - b * b;
        // den equals a·c·sin², so for a·c of at least 1 this tests sin² below EPSILON. This way
        // long directions are not mistaken for parallel.
        if (Math.abs(den) < EPSILON * Math.max(1.0, a * c)) {
            return Double.NaN;
        }
        return (b * e - c * d) / den;
    }

    // Distances

    public static double distance(Object a, Object b) {
        return len3(sub(coords(a), coords(b)));
    }

    public static double distance(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Math.sqrt(distanceSquared(x1, y1, z1, x2, y2, z2));
    }

    public static double coordinateDistance(double x1, double y1, double z1, double x2, double y2, double z2) {
        return distance(x1, y1, z1, x2, y2, z2);
    }

    public static double distanceSquared(Object a, Object b) {
        double[] d = sub(coords(a), coords(b));
        return dot3(d, d);
    }

    public static double distanceSquared(double x1, double y1, double z1, double x2, double y2, double z2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double dz = z2 - z1;
        return dx * dx + dy * dy + dz * dz;
    }

    public static double distanceBetween(Object a, Object b) {
        return distance(a, b);
    }

    public static double separation(Object a, Object b) {
        return distance(a, b);
    }

    public static double pointDistance(double x1, double y1, double z1, double x2, double y2, double z2) {
        return distance(x1, y1, z1, x2, y2, z2);
    }

    /**
     * Signed distance of p from the plane through planePoint with the given normal, in units of
     * the normal's length.
     */
    public static double signedDistance(Object p, Object planePoint, Object normal) {
        // The distance is positive on the normal's side and is only a true distance for a unit
        // normal.
        return dot3(sub(coords(p), coords(planePoint)), coords(normal));
    }

    /**
     * Distance of p along the direction from origin: (p - origin) . direction.
     */
    public static double distanceAlong(Object p, Object origin, Object direction) {
        return dot3(sub(coords(p), coords(origin)), coords(direction));
    }

    /**
     * Distance of p from the infinite line through a and b.
     */
    public static double distanceToLine(Object p, Object a, Object b) {
        double[] pa = coords(a);
        double[] pb = coords(b);
        // When a equals b, the direction is zero and the result is the distance to a.
        return pointLineDistance(coords(p), pa, sub(pb, pa));
    }

    /**
     * Distance of (px, py, pz) from the line through (ax, ay, az) and (bx, by, bz).
     */
    public static double distanceToLine(double px, double py, double pz, double ax, double ay, double az,
                                        double bx, double by, double bz) {
        return pointLineDistance(new double[] { px, py, pz }, new double[] { ax, ay, az },
                new double[] { bx - ax, by - ay, bz - az });
    }

    /**
     * Distance of (px, py, pz) from the line through (ox, oy, oz) with direction (dx, dy, dz).
     */
    public static double pointLineDistance(double px, double py, double pz, double ox, double oy, double oz,
                                           double dx, double dy, double dz) {
        return pointLineDistance(new double[] { px, py, pz }, new double[] { ox, oy, oz },
                new double[] { dx, dy, dz });
    }

    /**
     * The distance is |(p - o) × unit(d)|. For example, p=(0,3,0), o at the origin and d=(5,0,0)
     * give 3.
     */
    private static double pointLineDistance(double[] p, double[] o, double[] d) {
        double[] u = unit(d);
        double[] w = sub(p, o);
        if (u == null) {
            // A direction below EPSILON makes the line a point, so the distance is taken to o.
            return len3(w);
        }
        return len3(cross3(w, u));
    }

    // Products and lengths

    public static double dot(Object a, Object b) {
        return dot3(coords(a), coords(b));
    }

    public static double dot(double x1, double y1, double z1, double x2, double y2, double z2) {
        return x1 * x2 + y1 * y2 + z1 * z2;
    }

    public static double dotProduct(Object a, Object b) {
        return dot(a, b);
    }

    public static double dotComponents(double x1, double y1, double z1, double x2, double y2, double z2) {
        return dot(x1, y1, z1, x2, y2, z2);
    }

    /** Length of (x, y, z) along the unit axis (ux, uy, uz). */
    public static double projectLength(double x, double y, double z, double ux, double uy, double uz) {
        return dot(x, y, z, ux, uy, uz);
    }

    /** Length of the step from start to end along the unit axis. */
    public static double projectedLength(double sx, double sy, double sz, double ex, double ey, double ez,
                                         double ax, double ay, double az) {
        return dot(ex - sx, ey - sy, ez - sz, ax, ay, az);
    }

    /** Length of the vector (or of the point's position). */
    public static double project(Object point, Object axis) {
        return dot(point, axis);
    }

    public static double length(Object v) {
        return len3(coords(v));
    }

    public static double lengthSquared(Object v) {
        double[] c = coords(v);
        return dot3(c, c);
    }

    public static Vector3dExt cross(Object a, Object b) {
        return vector(cross3(coords(a), coords(b)));
    }

    /**
     * This overload is chosen at compile time for two Tuple3f arguments, so the result stays in
     * float.
     */
    public static Vector3fExt cross(Tuple3f a, Tuple3f b) {
        return vectorF(cross3(coords(a), coords(b)));
    }

    /** Cross product, scaled to unit length when normalize is set (a zero result stays zero). */
    public static Vector3dExt cross(Object a, Object b, boolean normalize) {
        double[] c = cross3(coords(a), coords(b));
        // With normalize, a zero product such as that of parallel vectors stays zero rather than
        // becoming null.
        return vector(normalize ? unitOrSelf(c) : c);
    }

    public static Vector3dExt crossProduct(Object a, Object b) {
        return cross(a, b);
    }

    /**
     * Unit normal of the face spanned by a and b seen from the origin: the normalized a x b.
     */
    public static Vector3fExt faceNormal(Object a, Object b) {
        // Parallel a and b give a zero vector.
        return vectorF(unitOrSelf(cross3(coords(a), coords(b))));
    }

    /**
     * Unit normal of the segment p0-p1 in the XY plane (the segment's direction turned a quarter
     * to the left), or null if the points coincide.
     */
    public static Vector3dExt normalOf(Object p0, Object p1) {
        // Only x and y are used. For example, p0=(0,0) and p1=(1,0) give (0,1,0); points that
        // differ only in z give null.
        double[] d = sub(coords(p1), coords(p0));
        double[] n = unit(new double[] { -d[1], d[0], 0.0 });
        return n == null ? null : vector(n);
    }

    // Differences and directions

    /** a - b */
    public static Vector3dExt subtract(Object a, Object b) {
        // subtract is a - b while difference is b - a; pointDifference follows subtract.
        return vector(sub(coords(a), coords(b)));
    }

    /** The vector from a to b. */
    public static Vector3dExt difference(Object a, Object b) {
        return vector(sub(coords(b), coords(a)));
    }

    /** The vector from a to b. */
    public static Vector3fExt difference(Tuple3f a, Tuple3f b) {
        return vectorF(sub(coords(b), coords(a)));
    }

    /** The vector from a to b. */
    public static Vector3dExt vectorBetween(Object a, Object b) {
        return difference(a, b);
    }

    /** The vector from a to b. */
    public static Vector3dExt between(Object a, Object b) {
        return difference(a, b);
    }

    /** The vector from b to a. */
    public static Vector3dExt pointDifference(Object a, Object b) {
        return subtract(a, b);
    }

    /** The unit vector from a to b (zero if they coincide). */
    public static Vector3dExt direction(Object a, Object b) {
        // Coinciding points give the zero vector here, whereas intersect(a, b) gives null.
        return vector(unitOrSelf(sub(coords(b), coords(a))));
    }

    /** The unit vector from a to b (zero if they coincide). */
    public static Vector3fExt direction(Tuple3f a, Tuple3f b) {
        return vectorF(unitOrSelf(sub(coords(b), coords(a))));
    }

    /** The unit vector from (x1, y1, z1) to (x2, y2, z2) (zero if they coincide). */
    public static Vector3dExt direction(double x1, double y1, double z1, double x2, double y2, double z2) {
        return vector(unitOrSelf(new double[] { x2 - x1, y2 - y1, z2 - z1 }));
    }

    public static Vector3dExt directionBetween(Object a, Object b) {
        return direction(a, b);
    }

    public static Vector3dExt directionBetween(double x1, double y1, double z1, double x2, double y2,
                                               double z2) {
        return direction(x1, y1, z1, x2, y2, z2);
    }

    public static Vector3dExt directionFrom(Object from, Object to) {
        return direction(from, to);
    }

    public static Vector3fExt directionOf(Object from, Object to) {
        return vectorF(unitOrSelf(sub(coords(to), coords(from))));
    }

    /** The direction a tuple stands for: its coordinates scaled to unit length. */
    public static Vector3dExt directionOf(Object v) {
        return vector(unitOrSelf(coords(v)));
    }

    public static Vector3fExt segmentDirection(Object from, Object to) {
        return directionOf(from, to);
    }

    public static Vector3fExt normalDirection(Object from, Object to) {
        return directionOf(from, to);
    }

    /**
     * The unit vector from a to b, or null if they coincide.
     */
    public static Vector3dExt intersect(Object a, Object b) {
        double[] u = unit(sub(coords(b), coords(a)));
        return u == null ? null : vector(u);
    }

    /**
     * The step from (x1, y1, z1) to (x2, y2, z2), or null if the points coincide.
     */
    public static Vector3dExt intersectLines(double x1, double y1, double z1, double x2, double y2, double z2) {
        double[] d = { x2 - x1, y2 - y1, z2 - z1 };
        // The step is not normalized, and a step shorter than EPSILON gives null.
        return len3(d) < EPSILON ? null : vector(d);
    }

    // Moving points

    /** A copy of p moved by d. */
    public static <T> T offset(T p, Object d) {
        // p itself is not changed, and the result has p's class.
        double[] r = addScaled(coords(p), coords(d), 1.0);
        return copyWith(p, r[0], r[1], r[2]);
    }

    /** A copy of p moved by s times d. */
    public static <T> T offset(T p, Object d, double s) {
        double[] r = addScaled(coords(p), coords(d), s);
        return copyWith(p, r[0], r[1], r[2]);
    }

    public static Point3dExt offsetAlong(Object p, Object d, double s) {
        return point(addScaled(coords(p), coords(d), s));
    }

    public static Point3dExt offsetPoint(Object p, Object d, double s) {
        return offsetAlong(p, d, s);
    }

    /** p moved by s along the unit direction of d. */
    public static Point3dExt offsetPointAlong(Object p, Object d, double s) {
        // Because d is normalized, s is a distance. A zero d leaves the point where it is.
        return point(addScaled(coords(p), unitOrSelf(coords(d)), s));
    }

    public static <T> T scaleAlong(T p, Object d, double s) {
        return offset(p, d, s);
    }

    /** A copy of p moved by d. */
    public static <T> T pointAlong(T p, Object d) {
        return offset(p, d);
    }

    /** A copy of p moved by s times d. */
    public static <T> T pointAlong(T p, Object d, double s) {
        return offset(p, d, s);
    }

    /** A copy of p moved by t. */
    public static <T> T translate(T p, Object t) {
        return offset(p, t);
    }

    /** The point p + v. */
    public static Point3dExt add(Object p, Object v) {
        return point(addScaled(coords(p), coords(v), 1.0));
    }

    public static Point3dExt combine(Object p, Object v) {
        return add(p, v);
    }

    public static Point3dExt addPoints(Object p, Object v) {
        return add(p, v);
    }

    /** The point FAR_DISTANCE along the unit direction of d from p. */
    public static Point3dExt farPoint(Object p, Object d) {
        // A zero d gives p itself.
        return point(addScaled(coords(p), unitOrSelf(coords(d)), FAR_DISTANCE));
    }

    /** The midpoint of a and b, of a's class. */
    public static <T> T midpoint(T a, Object b) {
        double[] pa = coords(a);
        double[] pb = coords(b);
        // b may be any tuple. Only a's class decides the result's class.
        return copyWith(a, 0.5 * (pa[0] + pb[0]), 0.5 * (pa[1] + pb[1]), 0.5 * (pa[2] + pb[2]));
    }

    // Vectors

    public static Vector3dExt zeroVector() {
        // Each call returns a new instance, so callers may change it.
        return new Vector3dExt();
    }

    public static Vector3fExt unitX() {
        return new Vector3fExt(1.0F, 0.0F, 0.0F);
    }

    public static Vector3fExt unitY() {
        return new Vector3fExt(0.0F, 1.0F, 0.0F);
    }

    public static Vector3fExt unitZ() {
        return new Vector3fExt(0.0F, 0.0F, 1.0F);
    }

    /** The up direction, +Y. */
    public static Vector3fExt unitVector() {
        return unitY();
    }

    /** The normal of the XZ ground plane, +Y. */
    public static Vector3fExt unitNormal() {
        return unitY();
    }

    public static Vector3dExt xAxis() {
        return new Vector3dExt(1.0, 0.0, 0.0);
    }

    public static Vector3dExt yAxis() {
        return new Vector3dExt(0.0, 1.0, 0.0);
    }

    public static Vector3dExt zAxis() {
        return new Vector3dExt(0.0, 0.0, 1.0);
    }

    /** The up direction, +Y. */
    public static Vector3dExt up() {
        return yAxis();
    }

    public static Vector3dExt upVector() {
        return yAxis();
    }

    public static Vector3dExt defaultUp() {
        return yAxis();
    }

    /** The default viewing direction, -Z. */
    public static Vector3dExt defaultAxis() {
        return new Vector3dExt(0.0, 0.0, -1.0);
    }

    /** The default orientation, viewing along -Z. */
    public static Vector3dExt defaultOrientation() {
        return defaultAxis();
    }

    public static Vector3dExt negated(Object v) {
        double[] c = coords(v);
        return new Vector3dExt(-c[0], -c[1], -c[2]);
    }

    public static Vector2dExt scaled(Tuple2d v, double s) {
        return new Vector2dExt(s * v.x, s * v.y);
    }

    /** A new vector: v times s. */
    public static Vector3dExt scaledCopy(Object v, Object s) {
        double[] c = coords(v);
        double[] f = coords(s);
        // s is a tuple and the product is per component: (1,2,3) with (2,0,1) gives (2,0,3).
        return new Vector3dExt(c[0] * f[0], c[1] * f[1], c[2] * f[2]);
    }

    /** Scales v in place by s. */
    public static void scaleVector(Object v, double s) {
        double[] c = coords(v);
        // The result is written back into v, so v must be a tuple that store accepts.
        store(v, s * c[0], s * c[1], s * c[2]);
    }

    /** The part of v at right angles to n, scaled to unit length when normalize is set. */
    public static <T> T projectAlong(T v, Object n, boolean normalize) {
        double[] c = coords(v);
        double[] nn = coords(n);
        double nl = dot3(nn, nn);
        // This removes the part along n. For example, v=(1,1,0), n=(0,2,0) give (1,1,0) - (2/4)·n
        // = (1,0,0). An n below EPSILON leaves v unchanged.
        double[] r = nl < EPSILON ? c : addScaled(c, nn, -dot3(c, nn) / nl);
        if (normalize) {
            r = unitOrSelf(r);
        }
        return copyWith(v, r[0], r[1], r[2]);
    }

    /**
     * Whether a and b point the same way within the cosine limit minCos; with eitherWay an
     * opposite direction counts too.
     */
    public static boolean isParallel(Object a, Object b, double minCos, boolean eitherWay) {
        double[] ua = unit(coords(a));
        double[] ub = unit(coords(b));
        // A zero vector is never parallel to anything. minCos is a cosine; cos 5° is about 0.996.
        if (ua == null || ub == null) {
            return false;
        }
        double c = dot3(ua, ub);
        return (eitherWay ? Math.abs(c) : c) >= minCos;
    }

    public static boolean isParallel(double x1, double y1, double z1, double x2, double y2, double z2,
                                     double minCos, boolean eitherWay) {
        return isParallel(new double[] { x1, y1, z1 }, new double[] { x2, y2, z2 }, minCos, eitherWay);
    }

    /**
     * The axis that a frame axis property (such as AXISX or CS_AXISY) stands for: U for x, V for
     * y, W for z; null for any other property.
     */
    public static AxisIndex axisOf(PropertyKey key) {
        if (key == null) {
            return null;
        }
        String name = key.name();
        // Only the suffix is checked, so any key whose name ends in AXISX maps to U.
        if (name.endsWith("AXISX")) {
            return AxisIndex.U;
        }
        if (name.endsWith("AXISY")) {
            return AxisIndex.V;
        }
        if (name.endsWith("AXISZ")) {
            return AxisIndex.W;
        }
        return null;
    }

    // Angles

    public static double toRadians(double degrees) {
        return Math.toRadians(degrees);
    }

    public static double degreesToRadians(double degrees) {
        return Math.toRadians(degrees);
    }

    public static double toDegrees(double radians) {
        return Math.toDegrees(radians);
    }

    /** The chord of a unit circle spanning the given angle in degrees. */
    public static double computeScale(double degrees) {
        // For example, 60° gives 2·sin 30° = 1.0, and 180° gives 2.
        return 2.0 * Math.sin(0.5 * Math.toRadians(degrees));
    }

    // Lines and planes

    /**
     * The point where the line (linePoint, lineDir) meets the plane (planePoint, planeNormal), or
     * null if they are parallel.
     */
    public static Point3dExt intersectPlane(Object planePoint, Object planeNormal, Object linePoint,
                                            Object lineDir) {
        double[] p = coords(linePoint);
        double[] d = coords(lineDir);
        double t = linePlaneParam(p, d, coords(planePoint), coords(planeNormal));
        // The plane comes before the line in the arguments. The projection wrappers below each
        // reorder their own arguments into this order.
        return Double.isNaN(t) ? null : point(addScaled(p, d, t));
    }

    public static Point3dExt intersectLinePlane(double qx, double qy, double qz, double nx, double ny, double nz,
                                                double px, double py, double pz, double dx, double dy, double dz) {
        return intersectPlane(new double[] { qx, qy, qz }, new double[] { nx, ny, nz },
                new double[] { px, py, pz }, new double[] { dx, dy, dz });
    }

    /** Same as {@link #intersectLinePlane}: plane (q, n), line through c along d. */
    public static Point3dExt projectOntoLine(double qx, double qy, double qz, double nx, double ny, double nz,
                                             double cx, double cy, double cz, double dx, double dy, double dz) {
        return intersectLinePlane(qx, qy, qz, nx, ny, nz, cx, cy, cz, dx, dy, dz);
    }

    /** p moved along d onto the plane (planePoint, normal); null if d is parallel to the plane. */
    public static Point3dExt projectPoint(Object planePoint, Object normal, Object p, Object d) {
        return intersectPlane(planePoint, normal, p, d);
    }

    /** p moved along d onto the plane (planePoint, normal); null if d is parallel to the plane. */
    public static Point3dExt projectOnto(Object p, Object normal, Object d, Object planePoint) {
        return intersectPlane(planePoint, normal, p, d);
    }

    /** p moved along d onto the plane (planePoint, normal); null if d is parallel to the plane. */
    public static Point3dExt project(Object p, Object d, Object planePoint, Object normal) {
        return intersectPlane(planePoint, normal, p, d);
    }

    /**
     * The point of the line (p, dir) on the plane through q at right angles to planeDir; p itself
     * if the line runs along the plane.
     */
    public static Point3dExt slideAlong(Object p, Object dir, Object q, Object planeDir) {
        double[] pp = coords(p);
        double[] d = coords(dir);
        double t = linePlaneParam(pp, d, coords(q), coords(planeDir));
        // Unlike intersectPlane, a line parallel to the plane gives p instead of null.
        return point(Double.isNaN(t) ? pp : addScaled(pp, d, t));
    }

    /** The foot of p on the plane (planePoint, normal). */
    public static Point3dExt projectOntoPlane(Object p, Object planePoint, Object normal, boolean unused) {
        // The normal need not be unit length, since the result is divided by |n|². For example,
        // p=(1,2,3) with normal (0,0,2) through the origin gives (1,2,0).
        double[] pp = coords(p);
        double[] n = coords(normal);
        double nl = dot3(n, n);
        if (nl < EPSILON) {
            return point(pp);
        }
        return point(addScaled(pp, n, -dot3(sub(pp, coords(planePoint)), n) / nl));
    }

    /** The foot of p on the plane through the origin with the given normal. */
    public static Point3dExt projectOntoPlane(Object p, Object normal) {
        // new double[3] stands for the origin as the plane point.
        return projectOntoPlane(p, new double[3], normal, false);
    }

    public static Point3fExt projectOnPlane(Object p, Object planePoint, Object normal, boolean unused) {
        // This is a float copy of the double result.
        return new Point3fExt(projectOntoPlane(p, planePoint, normal, unused));
    }

    /**
     * The foot of p on the line (origin, dir); with rayOnly the foot is kept on the ray's side
     * (t >= 0).
     */
    public static Point3dExt closestPointOn(Object origin, Object p, Object dir, boolean rayOnly) {
        double[] o = coords(origin);
        double[] d = coords(dir);
        double dd = dot3(d, d);
        if (dd < EPSILON) {
            return point(o);
        }
        // Note the argument order: origin, then p, then dir. With rayOnly, t is clamped to 0
        // rather than refused.
        double t = dot3(sub(coords(p), o), d) / dd;
        if (rayOnly && t < 0.0) {
            t = 0.0;
        }
        return point(addScaled(o, d, t));
    }

    public static Point3dExt intersect(Object origin, Object p, Object dir, boolean rayOnly) {
        return closestPointOn(origin, p, dir, rayOnly);
    }

    public static Point3dExt projectOntoAxis(Object origin, Object p, Object dir, boolean rayOnly) {
        return closestPointOn(origin, p, dir, rayOnly);
    }

    /**
     * The point of line 1 (p1, d1) closest to line 2 (p2, d2), or null if they are parallel; with
     * rayOnly, also null when it lies behind p1.
     */
    public static Point3dExt closestPoint(Object p1, Object d1, Object p2, Object d2, boolean rayOnly) {
        double[] a = coords(p1);
        double[] da = coords(d1);
        double t = closestParam(a, da, coords(p2), coords(d2));
        // With rayOnly, a point behind p1 gives null here, whereas closestPointOn clamps it.
        if (Double.isNaN(t) || (rayOnly && t < 0.0)) {
            return null;
        }
        return point(addScaled(a, da, t));
    }

    public static Point3dExt intersect(Object p1, Object d1, Object p2, Object d2, boolean rayOnly) {
        return closestPoint(p1, d1, p2, d2, rayOnly);
    }

    public static Point3dExt intersectLines(Object p1, Object d1, Object p2, Object d2, boolean rayOnly) {
        return closestPoint(p1, d1, p2, d2, rayOnly);
    }

    /** Like the five-argument form, but parallel lines give the zero point instead of null. */
    public static Point3dExt intersectLines(Object p1, Object d1, Object p2, Object d2) {
        Point3dExt p = closestPoint(p1, d1, p2, d2, false);
        // A result of (0,0,0) cannot be told apart from a real closest point at the origin.
        return p == null ? new Point3dExt() : p;
    }

    public static Point3dExt closestPointOnRay(Object p1, Object d1, Object p2, Object d2) {
        // Points behind p1 are returned too; only parallel lines give null.
        return closestPoint(p1, d1, p2, d2, false);
    }

    /**
     * The rectangle of half sizes halfWidth and halfHeight centred on center, at right angles to
     * normal; corners counter-clockwise seen against the normal.
     */
    public static Point3fExt[] polygonPoints(Object center, Object normal, double halfWidth, double halfHeight) {
        double[] c = coords(center);
        double[] n = unitOrSelf(coords(normal));
        // The reference switches to X when n is near Y, so ref × n does not vanish.
        double[] ref = Math.abs(n[1]) < 0.9 ? new double[] { 0.0, 1.0, 0.0 } : new double[] { 1.0, 0.0, 0.0 };
        double[] u = unitOrSelf(cross3(ref, n));
        // n and u are unit vectors at right angles, so v is unit length without normalizing.
        double[] v = cross3(n, u);
        Point3fExt[] corners = new Point3fExt[4];
        double[][] signs = { { -1, -1 }, { 1, -1 }, { 1, 1 }, { -1, 1 } };
        for (int i = 0; i < 4; i++) {
            double[] p = addScaled(addScaled(c, u, signs[i][0] * halfWidth), v, signs[i][1] * halfHeight);
            corners[i] = pointF(p);
        }
        return corners;
    }

    // Frames

    /**
     * The view matrix of a camera at eye looking along forward with the given up direction: it
     * takes world points to camera space (x right, y up, looking along -z).
     */
    public static Matrix4dExt lookAt(Object eye, Object up, Object forward) {
        double[] e = coords(eye);
        double[] f = unitOrSelf(coords(forward));
        // Null when up runs along forward.
        double[] r = unit(cross3(f, coords(up)));
        if (r == null) {
            // up along forward: any right angle will do
            double[] ref = Math.abs(f[0]) < 0.9 ? new double[] { 1, 0, 0 } : new double[] { 0, 1, 0 };
            r = unitOrSelf(cross3(f, ref));
        }
        double[] u = cross3(r, f);
        Matrix4dExt m = new Matrix4dExt();
        // Each translation is minus the row times the eye, so the eye maps to the origin. Example:
        // eye (0,0,5) looking along (0,0,-1) with up +Y maps the world origin to z = -5.
        m.setRow(0, r[0], r[1], r[2], -dot3(r, e));
        m.setRow(1, u[0], u[1], u[2], -dot3(u, e));
        // Row 2 is -f, so forward maps to -z, and its translation is therefore +f·e.
        m.setRow(2, -f[0], -f[1], -f[2], dot3(f, e));
        m.setRow(3, 0.0, 0.0, 0.0, 1.0);
        return m;
    }

    /**
     * Coordinates of p in the frame at origin whose z axis is the unit direction axis and whose y
     * axis is up made square to it, or null if axis and up are parallel.
     */
    private static double[] toFrame(double[] p, double[] axis, double[] up, double[] origin) {
        double[] z = unit(axis);
        if (z == null) {
            return null;
        }
        double[] x = unit(cross3(up, z));
        if (x == null) {
            return null;
        }
        double[] y = cross3(z, x);
        double[] w = sub(p, origin);
        return new double[] { dot3(w, x), dot3(w, y), dot3(w, z) };
    }

    /**
     * The point (px, py, pz) seen from the eye (ex, ey, ez) where its ray meets the plane through
     * (qx, qy, qz) with normal (nx, ny, nz); null if the ray runs along the plane.
     */
    public static Point3dExt mapToPlane(double px, double py, double pz, double nx, double ny, double nz,
                                        double qx, double qy, double qz, double ex, double ey, double ez) {
        double[] e = { ex, ey, ez };
        double[] d = { px - ex, py - ey, pz - ez };
        // d runs from the eye to p, so t=1 is p itself. The normal comes before the plane point in
        // the arguments.
        double t = linePlaneParam(e, d, new double[] { qx, qy, qz }, new double[] { nx, ny, nz });
        return Double.isNaN(t) ? null : point(addScaled(e, d, t));
    }

    /**
     * Rotates (px, py, pz) about (cx, cy, cz) by the rotation that turns direction (ax, ay, az)
     * onto (bx, by, bz), and writes the result into out.
     */
    public static void rotateInto(double px, double py, double pz, double ax, double ay, double az,
                                  double bx, double by, double bz, double cx, double cy, double cz, Object out) {
        double[] a = unit(new double[] { ax, ay, az });
        double[] b = unit(new double[] { bx, by, bz });
        double[] w = { px - cx, py - cy, pz - cz };
        double[] r = w;
        // When a or b is below EPSILON, the point is written back unmoved.
        if (a != null && b != null) {
            double[] k = cross3(a, b);
            double sin = len3(k);
            double cos = dot3(a, b);
            // With the same direction, sin is near 0 and cos is positive, so r stays w.
            if (sin < EPSILON) {
                if (cos < 0.0) {
                    // opposite directions: half a turn about any axis square to a
                    double[] ref = Math.abs(a[0]) < 0.9 ? new double[] { 1, 0, 0 } : new double[] { 0, 1, 0 };
                    double[] axis = unitOrSelf(cross3(a, ref));
                    // A half turn gives 2(axis·w)axis - w. For example, axis (1,0,0) and w=(0,1,0)
                    // give (0,-1,0).
                    r = addScaled(new double[] { -w[0], -w[1], -w[2] }, axis, 2.0 * dot3(axis, w));
                }
            } else {
                k = new double[] { k[0] / sin, k[1] / sin, k[2] / sin };
                // Rodrigues' formula
                double[] kxw = cross3(k, w);
                double kw = dot3(k, w) * (1.0 - cos);
                r = new double[] { w[0] * cos + kxw[0] * sin + k[0] * kw, w[1] * cos + kxw[1] * sin + k[1] * kw,
                        w[2] * cos + kxw[2] * sin + k[2] * kw };
            }
        }
        // The result is shifted back by the centre. Only out is written.
        store(out, r[0] + cx, r[1] + cy, r[2] + cz);
    }

    /**
     * Copies the project template folder into the folder where projects of the type are kept,
     * unless a project of the template's name is there already, and returns the project's folder.
     */
    public static java.nio.file.Path register(java.nio.file.Path template, Class<?> type,
            java.nio.file.Path directory) {
        // The target takes the template folder's name. An existing target is returned as it is,
        // with nothing copied or compared.
        java.nio.file.Path target = directory.resolve(template.getFileName().toString());
        if (java.nio.file.Files.exists(target)) {
            return target;
        }
        try {
            org.apache.commons.io.FileUtils.copyDirectory(template.toFile(), target.toFile());
        } catch (java.io.IOException e) {
            // I/O failures surface as UncheckedIOException, so register declares no checked
            // exception.
            throw new java.io.UncheckedIOException(e);
        }
        Log.Logs.info("project template " + template + " registered for " + type.getSimpleName() + " in " + target);
        return target;
    }

    // The scene as an open document

    /** The cell (layer) the document works in; the root cell holds all others. */
    private CellRef cellRef;
    private CellRef rootCell;
    private CellRef options;
    private Locator2 locator;
    private Locator2 locatorIndex;
    private Locator2 settings;
    private Palette2 palette;
    private TreeModelSync treeModelSync;
    private FormatOption format;
    private ButtonDialog settingsDialog;
    private FileNode root;
    private FileSource source;
    private Geometry2 project;
    private String key;
    private String respondentName;
    private String respondentCode;
    private Path outputDirectory;
    private Path dataDirectory;
    private app.graphics.ImageCache imageCache;
    private app.graphics.ImageCache previewCache;
    private volatile boolean loaded;
    private double threshold;
    private final java.util.Map<Object, Object> values = new java.util.HashMap<>();
    private final java.util.Map<String, AbstractStore> stores = new java.util.LinkedHashMap<>();
    private final java.util.Map<FileSource, FileNode> pending = new java.util.LinkedHashMap<>();
    private final ItemTree items = new ItemTree();
    private final ChangeChannel changes = new ChangeChannel();
    private final Registry<String, Context3> contexts = new Registry<>();
    private final Registry<String, ExportSource> sources = new Registry<>();
    private final SceneContext context = new SceneContext();

    public CellRef getCellRef() {
        // Falls back to the root cell while no working cell is set.
        return cellRef != null ? cellRef : rootCell;
    }

    public CellRef getCell() {
        return getCellRef();
    }

    public void setCellRef(CellRef cellRef) {
        this.cellRef = cellRef;
    }

    public CellRef getRootCell() {
        return rootCell;
    }

    public void setRootCell(CellRef rootCell) {
        this.rootCell = rootCell;
    }

    public CellRef getOptions() {
        // Falls back from options to the working cell, then to the root cell.
        return options != null ? options : getCellRef();
    }

    public void setOptions(CellRef options) {
        this.options = options;
    }

    public Locator2 getLocator() {
        return locator;
    }

    public void setLocator(Locator2 locator) {
        this.locator = locator;
    }

    /** The locator used to look items up by key; the plain locator when none was set. */
    public Locator2 getLocatorIndex() {
        return locatorIndex != null ? locatorIndex : locator;
    }

    public void setLocatorIndex(Locator2 locatorIndex) {
        this.locatorIndex = locatorIndex;
    }

    public Locator2 getSettings() {
        return settings;
    }

    public void setSettings(Locator2 settings) {
        this.settings = settings;
    }

    public FileIndex getPathResource() {
        return getFileIndex();
    }

    public Palette2 getPalette() {
        return palette;
    }

    public void setPalette(Palette2 palette) {
        this.palette = palette;
    }

    public TreeModelSync getTreeModelSync() {
        return treeModelSync;
    }

    public void setTreeModelSync(TreeModelSync treeModelSync) {
        this.treeModelSync = treeModelSync;
    }

    public FormatOption getFormat() {
        return format;
    }

    public void setFormat(FormatOption format) {
        this.format = format;
    }

    /** The settings dialog of the document; set by the application that shows it. */
    public ButtonDialog createDialog() {
        if (settingsDialog == null) {
            // The dialog is never built here, so setDialog must run before this is called.
            throw new IllegalStateException("no settings dialog for " + getName());
        }
        return settingsDialog;
    }

    public void setDialog(ButtonDialog dialog) {
        this.settingsDialog = dialog;
    }

    public FileNode getRoot() {
        return root;
    }

    public void setRoot(FileNode root) {
        this.root = root;
    }

    public FileSource getSource() {
        return source;
    }

    public void setSource(FileSource source) {
        this.source = source;
    }

    /** The project document this document belongs to; the document itself when it stands alone. */
    public Geometry2 getProject() {
        return project != null ? project : this;
    }

    public void setProject(Geometry2 project) {
        this.project = project;
    }

    /** The document's root node, made (named as the document) when create is set and there is none. */
    public FileNode getFileNode(boolean create) {
        if (root == null && create) {
            // The node is named after the document, as in init.
            root = CellRef.create(getName());
        }
        return root;
    }

    public String getKey() {
        return key != null ? key : getName();
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRespondentName() {
        return respondentName;
    }

    public String getRespondentCode() {
        return respondentCode;
    }

    public void setRespondent(String name, String code) {
        this.respondentName = name;
        this.respondentCode = code;
    }

    public String getPath() {
        Path dir = getDirectory();
        return dir != null ? dir.toString() : null;
    }

    public String getFilePath() {
        return getPath();
    }

    public String getBaseDir() {
        return getPath();
    }

    public Path getPathValue() {
        return getDirectory();
    }

    /** The document's file name: its name with the folder's extension, if any. */
    public String getFileName() {
        Path dir = getDirectory();
        // Gives the directory's last element, or getName when the document has no directory.
        return dir != null ? dir.getFileName().toString() : getName();
    }

    /** The output folder (with output set) or the document's own folder. */
    public Path getFolder(boolean output) {
        if (output) {
            // This can be null when neither folder is set.
            return outputDirectory != null ? outputDirectory : getDirectory();
        }
        return getDirectory();
    }

    public String getOutputDirectory() {
        Path dir = getFolder(true);
        return dir != null ? dir.toString() : null;
    }

    public void setOutputDirectory(Path outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    public Path getDataDirectory() {
        return dataDirectory != null ? dataDirectory : getDirectory();
    }

    public void setDataDirectory(Path dataDirectory) {
        this.dataDirectory = dataDirectory;
    }

    public Object getValue(ColumnKey column) {
        if (column == ColumnKey.IS_LOADED) {
            // IS_LOADED comes from the loaded flag and never from the map.
            return loaded;
        }
        return values.get(column);
    }

    public Object getValue(PropertyKey property) {
        return values.get(property);
    }

    public void setValue(Object key, Object value) {
        // A null value removes the key, so the map never holds null and getValue's null means
        // unset.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /** The document's stores, in the order they were put. */
    public java.util.Collection<AbstractStore> getStores() {
        // A live read-only view. Putting a store under an existing name keeps that name's
        // position.
        return java.util.Collections.unmodifiableCollection(stores.values());
    }

    public AbstractStore getStore(String name) {
        return stores.get(name);
    }

    public void putStore(String name, AbstractStore store) {
        stores.put(name, store);
    }

    public ItemTree getItemStore() {
        return items;
    }

    public ItemTree getItems() {
        return items;
    }

    public ItemTree getTree() {
        return items;
    }

    public ItemTree getArranger() {
        return items;
    }

    public ItemTree getPlacer() {
        return items;
    }

    public ItemTree getHandler() {
        return items;
    }

    public ChangeChannel getEvents() {
        return changes;
    }

    public ChangeChannel getChanges() {
        return changes;
    }

    public SceneContext getContext() {
        return context;
    }

    public Registry<String, Context3> getContexts() {
        return contexts;
    }

    public Registry<String, ExportSource> getSources() {
        return sources;
    }

    /**
     * The frame that places the scene's local bounds in the world (local to world), or its
     * inverse; octree queries clip against the scene's bounds through it.
     */
    public geometry.Matrix4 getBounds(boolean inverse) {
        return getMatrix(inverse);
    }

    /** The world-to-camera matrix of this scene's frame, or its inverse. */
    public Matrix4dExt getCameraMatrix(boolean inverse) {
        return getTransform(!inverse);
    }

    /** The point (x, y, z), taken from this scene's frame to the world when local is set. */
    public Point3dExt toPoint(double x, double y, double z, boolean local) {
        return local ? mapCoords(x, y, z) : new Point3dExt(x, y, z);
    }

    /** The local point (x, y, z) in world coordinates through this scene's frame (or root's owner's). */
    public Point3dExt transformPoint(double x, double y, double z, AttributedItem root) {
        Point3dExt p = new Point3dExt(x, y, z);
        resolve(root, this, false).transform(p);
        return p;
    }

    public void setImageCaches(app.graphics.ImageCache images, app.graphics.ImageCache previews) {
        this.imageCache = images;
        this.previewCache = previews;
    }

    /** The cached image (or preview) of the loader's file. */
    public app.graphics.ImageRef createImageRef(ImageLoader loader, boolean preview) {
        // Without a preview cache, previews come from the image cache.
        app.graphics.ImageCache cache = preview && previewCache != null ? previewCache : imageCache;
        if (cache == null) {
            throw new IllegalStateException("no image cache for " + getName());
        }
        return cache.getImage(app.graphics.SourceKind.GENERIC, loader.getPath());
    }

    /** The pixel size of the image file read from its header, or null if it is not a readable image. */
    public java.awt.Dimension displaySizeOf(Path file) {
        if (file == null) {
            return null;
        }
        try (javax.imageio.stream.ImageInputStream in = javax.imageio.ImageIO.createImageInputStream(file.toFile())) {
            // ImageIO gives null when no stream can be made for the file.
            if (in == null) {
                return null;
            }
            java.util.Iterator<javax.imageio.ImageReader> readers = javax.imageio.ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            javax.imageio.ImageReader reader = readers.next();
            try {
                // The reader seeks forward only and ignores metadata. Only the first image's size
                // is read.
                reader.setInput(in, true, true);
                return new java.awt.Dimension(reader.getWidth(0), reader.getHeight(0));
            } finally {
                // The reader is disposed whether or not the size could be read. The stream is
                // closed by the try.
                reader.dispose();
            }
        } catch (java.io.IOException e) {
            return null;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Makes the document ready: a root cell and node when there are none yet. */
    public void init() {
        // init runs once per load; reload clears the flag to run it again.
        if (loaded) {
            return;
        }
        if (root == null) {
            // An existing root is kept as it is.
            root = CellRef.create(getName());
        }
        loaded = true;
    }

    /** Drops the document's items and entries and loads it again. */
    public void reload() {
        // The flag is cleared first so init runs again. The root node survives the reload.
        loaded = false;
        items.clear();
        pending.clear();
        init();
        // Listeners hear of the reload only after init, so they see the document loaded.
        changes.fire(ChangeType.STRUCTURE_MODIFIED, this, false);
    }

    // Entries processed into the scene: prepare, process, then commit

    public void prepare(FileSource entry, FileNode structure) {
        // Preparing the same entry again replaces its structure.
        pending.put(entry, structure);
    }

    /**
     * Checks an entry that was prepared: false (skip it) when it was not prepared, when the task
     * is cancelled, or when skipStructure is set and its structure is already in the scene.
     */
    public boolean process(FileSource entry, FileNode structure, EntryProcessTask task, double threshold,
            boolean skipStructure) {
        // Only a prepared entry passes, and cancellation is checked before the structure.
        if (!pending.containsKey(entry) || task.isCancelled()) {
            return false;
        }
        if (skipStructure && items.contains(structure)) {
            return false;
        }
        // One threshold serves the whole document, so the last processed entry sets it.
        this.threshold = threshold;
        pending.put(entry, structure);
        return true;
    }

    public double getThreshold() {
        return threshold;
    }

    /** Adds the processed entry's structure to the scene and tells the listeners. */
    public void commit(FileSource entry, FileNode structure) {
        FileNode node = pending.remove(entry);
        // A null structure falls back to the one prepared for the entry.
        FileNode added = structure != null ? structure : node;
        // Committed structures always go under the document's root node.
        items.add(added, root);
        changes.fire(ChangeType.ITEM_ADDED, this, false, added);
    }

    /**
     * Registers the project folder (or the folder of the project file) with the projects of the
     * type, or null if there is no such file.
     */
    public static Path load(Path file, Class<?> type, Path directory) {
        if (file == null || !java.nio.file.Files.exists(file)) {
            return null;
        }
        // A file's folder is its parent. A path with no parent gives null.
        Path folder = java.nio.file.Files.isDirectory(file) ? file : file.getParent();
        return folder == null ? null : register(folder, type, directory);
    }

    /** Items of the scene in order, each under a parent (null for top level). */
    public static class ItemTree {

        private final java.util.List<Object> order = new java.util.ArrayList<>();
        /**
         * parents, layouts and states are keyed by identity, while the order list uses equals.
         */
        private final java.util.Map<Object, Object> parents = new java.util.IdentityHashMap<>();
        private final java.util.Map<Object, Object> layouts = new java.util.IdentityHashMap<>();
        private final java.util.Map<Object, Object> states = new java.util.IdentityHashMap<>();
        private FileNode rootNode;

        public synchronized void add(Object item, Object parent) {
            add(item, parent, null, false, -1, null);
        }

        /** Adds item under parent at index (appended when index is negative), replacing an earlier entry. */
        public synchronized void add(Object item, Object parent, Layout layout, boolean attach, int index,
                Object state) {
            // The earlier entry is removed first, so an item appears once and the index counts
            // after removal. For example, [a,b,c] with a at 2 gives [b,c,a].
            order.remove(item);
            // An index past the end appends the item.
            if (index < 0 || index > order.size()) {
                order.add(item);
            } else {
                order.add(index, item);
            }
            parents.put(item, parent);
            // A null layout or state keeps the one stored earlier for the item.
            if (layout != null) {
                layouts.put(item, layout);
            }
            if (state != null) {
                states.put(item, state);
            }
        }

        public void insert(Object item, Object parent, Layout layout, boolean attach, int index, Object state) {
            add(item, parent, layout, attach, index, state);
        }

        public void arrange(Object item, Object parent, Layout layout, boolean hidden, int index, Object state) {
            add(item, parent, layout, hidden, index, state);
        }

        public void place(Object item, Object parent, Layout layout, Object mode, int index, Object state) {
            // A non-null mode is stored as the state in place of state.
            add(item, parent, layout, false, index, mode != null ? mode : state);
        }

        /**
         * Applies an imported item: with replace set, an earlier entry of the item is dropped first
         * and the item goes at index; the source it came from is kept as its state.
         */
        public synchronized void apply(Object item, Object parent, Layout layout, boolean replace, int index,
                Object source, Object entries) {
            if (replace) {
                remove(item);
            }
            // Without replace, the index is ignored and the item goes to the end.
            add(item, parent, layout, false, replace ? index : -1, source);
        }

        public synchronized boolean remove(Object item) {
            parents.remove(item);
            layouts.remove(item);
            states.remove(item);
            return order.remove(item);
        }

        public synchronized boolean contains(Object item) {
            return order.contains(item);
        }

        public synchronized Object getParent(Object item) {
            return parents.get(item);
        }

        public synchronized Object getLayout(Object item) {
            return layouts.get(item);
        }

        public synchronized java.util.List<Object> list() {
            // A copy, so callers can iterate it without holding the lock.
            return new java.util.ArrayList<>(order);
        }

        public synchronized void clear() {
            order.clear();
            parents.clear();
            layouts.clear();
            states.clear();
        }

        /** The tree's root node, made when create is set and there is none. */
        public synchronized FileNode resolve(boolean create) {
            if (rootNode == null && create) {
                rootNode = new FileNode(this);
            }
            return rootNode;
        }
    }

    /** A change told to the listeners: its type, the source and the items it concerns. */
    public record Change(ChangeType type, Object source, boolean undoable, Object[] items) {
    }

    /** Listeners of the scene's changes. */
    public static class ChangeChannel {

        /**
         * fire iterates a snapshot, so listeners may subscribe or unsubscribe while it runs.
         */
        private final java.util.List<java.util.function.Consumer<? super Change>> listeners =
                new java.util.concurrent.CopyOnWriteArrayList<>();

        public void subscribe(java.util.function.Consumer<? super Change> listener) {
            listeners.add(listener);
        }

        public void unsubscribe(java.util.function.Consumer<? super Change> listener) {
            listeners.remove(listener);
        }

        public void fire(ChangeType type, Object source, boolean undoable, Object... items) {
            // A null items array becomes an empty one. An exception from a listener reaches the
            // caller of fire and skips the listeners after it.
            Change change = new Change(type, source, undoable, items == null ? new Object[0] : items);
            for (java.util.function.Consumer<? super Change> listener : listeners) {
                listener.accept(change);
            }
        }
    }

    /** Values found by key. */
    public static class Registry<K, V> {

        /**
         * Values come back in insertion order, and putting an existing key keeps its position.
         */
        private final java.util.Map<K, V> entries = new java.util.LinkedHashMap<>();

        public synchronized V find(K key) {
            return entries.get(key);
        }

        public synchronized void put(K key, V value) {
            entries.put(key, value);
        }

        public synchronized V remove(K key) {
            return entries.remove(key);
        }

        public synchronized java.util.List<V> values() {
            return new java.util.ArrayList<>(entries.values());
        }
    }

    /** The document's context: its change channel, its export project and its named sub-contexts. */
    public class SceneContext {

        private ExportSource exportProject;
        private final java.util.Map<String, Object> buildOptions = new java.util.HashMap<>();

        public void fireChange(ChangeType type, Object source, boolean undoable, Object item) {
            // A null source becomes the document itself.
            changes.fire(type, source != null ? source : Geometry2.this, undoable, item);
        }

        public ExportSource getProject() {
            return exportProject;
        }

        public void setProject(ExportSource exportProject) {
            this.exportProject = exportProject;
        }

        /** A new context of the given name under the document's node, registered with its options. */
        public Context3 create(String name, Object options) {
            // A context of the same name replaces the earlier one. Null options leave any earlier
            // options of that name in place.
            Context3 created = Context3.create(null, false, null, Geometry2.this, CellRef.create(name));
            contexts.put(name, created);
            if (options != null) {
                buildOptions.put(name, options);
            }
            return created;
        }

        public Object getOptions(String name) {
            return buildOptions.get(name);
        }
    }

    /**
     * The image source of a file of the document: a relative path is taken in the document's folder (as it is when
     * the document has none), an absolute one as it is.
     */
    @Override
    public app.graphics.ImageSourceBase create(app.graphics.ImageCache cache, Path source) {
        Path dir = getDirectory();
        // An absolute path, or a document without a folder, keeps the path unchanged.
        Path file = source.isAbsolute() || dir == null ? source : dir.resolve(source);
        return app.graphics.SourceKind.GENERIC.create(cache, file);
    }

    /** The vector from b to a (a - b): the direction from a viewpoint b to a point a, not normalised. */
    public static Vector3dExt computeDelta(Point3dExt a, Point3dExt b) {
        // For example, a=(1,2,3) and b=(0,0,1) give (1,2,2).
        return new Vector3dExt(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    // ---------------------------------------------------------------- user-defined coordinate systems

    private final java.util.List<FormatOption> userFrames = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The coordinate systems the user defined in the document, in the order they were added. */
    public java.util.List<FormatOption> getUserFrames() {
        return java.util.Collections.unmodifiableList(userFrames);
    }

    /**
     * Adds a user-defined coordinate system to the document (once); notify tells the document's listeners, as an
     * undoable change when undoable is set.
     */
    public void register(FormatOption frame, boolean notify, boolean undoable) {
        // null and an already registered frame are ignored and fire no event. contains uses the
        // frame's equals.
        if (frame == null || userFrames.contains(frame)) {
            return;
        }
        userFrames.add(frame);
        if (notify) {
            getEvents().fire(ChangeType.ITEM_ADDED, this, undoable, frame);
        }
    }

    /** Removes a user-defined coordinate system from the document; notify tells the listeners. */
    public void unregister(FormatOption frame, boolean notify, boolean undoable) {
        // An event fires only when the frame was actually removed.
        if (userFrames.remove(frame) && notify) {
            getEvents().fire(ChangeType.ITEM_REMOVED, this, undoable, frame);
        }
    }

    /** Tells the listeners that a user-defined coordinate system of the document changed. */
    public void notifyUpdated(FormatOption frame, boolean notify, boolean undoable) {
        // Frames that are not registered fire no event.
        if (notify && userFrames.contains(frame)) {
            getEvents().fire(ChangeType.ITEM_MODIFIED, this, undoable, frame);
        }
    }
}
