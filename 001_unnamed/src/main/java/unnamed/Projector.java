package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;

import geometry.Axis;
import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

/**
 * A local frame in world space: an origin and three orthonormal axes u (x), v (y) and w (z, the
 * normal of the frame's plane). Local coordinates (x, y, z) stand for the world point
 * origin + x*u + y*v + z*w. Points go from world to local with the project/local/depth methods
 * and from local to world with the unproject/toWorld/pointAt methods.
 */
public class Projector {

    /** The world frame itself: origin at zero, axes along x, y and z. Copy it before changing. */
    public static final Projector DEFAULT = new Projector();

    /**
     * The constructors, setAxes, setAxis, normalize and parse leave u, v and w unit, at right
     * angles and right-handed (w = u cross v). The world/local conversions below rely on this.
     */
    private final Point3dExt origin = new Point3dExt(0.0, 0.0, 0.0);
    private final Vector3Ext u = new Vector3Ext(1.0, 0.0, 0.0);
    private final Vector3Ext v = new Vector3Ext(0.0, 1.0, 0.0);
    private final Vector3Ext w = new Vector3Ext(0.0, 0.0, 1.0);

    public Projector() {}

    public Projector(final Projector other) {
        this.set(other);
    }

    /**
     * Reads the axes from the first three columns of the rotation part and the origin from the
     * translation column. Scale in the matrix is removed by normalizing the axes.
     */
    public Projector(final Matrix4d m) {
        // The matrix's v column is not used: normalize rebuilds v as w cross u, so a mirrored
        // matrix comes out right-handed.
        this.origin.set(m.m03, m.m13, m.m23);
        this.u.set(m.m00, m.m10, m.m20);
        this.v.set(m.m01, m.m11, m.m21);
        this.w.set(m.m02, m.m12, m.m22);
        this.normalize();
    }

    /**
     * Fits a frame to the points: origin at their centroid, x along the direction of largest
     * spread, z (the normal) along the direction of least spread, reversed if flip is true.
     * Returns null for fewer than three points or points that span no plane.
     */
    public static Projector create(final List<? extends Tuple3d> points, final boolean flip) {
        // A null list also gives null.
        if (points == null || points.size() < 3) {
            return null;
        }
        double cx = 0.0;
        double cy = 0.0;
        double cz = 0.0;
        for (final Tuple3d p : points) {
            cx += p.x;
            cy += p.y;
            cz += p.z;
        }
        final int n = points.size();
        cx /= n;
        cy /= n;
        cz /= n;
        // Scatter matrix of the offsets. It is not divided by n, which scales the eigenvalues but
        // leaves the eigenvectors as they are.
        final double[][] a = new double[3][3];
        for (final Tuple3d p : points) {
            final double[] d = {p.x - cx, p.y - cy, p.z - cz};
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    a[r][c] += d[r] * d[c];
                }
            }
        }
        final double[][] vectors = new double[3][3];
        final double[] values = symmetricEigen(a, vectors);
        int max = 0;
        int min = 0;
        // Ties keep the lower index, since both comparisons are strict.
        for (int k = 1; k < 3; k++) {
            if (values[k] > values[max]) {
                max = k;
            }
            if (values[k] < values[min]) {
                min = k;
            }
        }
        // The three indexes sum to 0 + 1 + 2 = 3, so the middle one is what is left.
        final int mid = 3 - max - min;
        // max == min only when all three values are equal. It must be tested first, or mid would
        // be 3 and out of range. A near-zero middle value means the points lie on a line or a
        // single point and span no plane.
        if (max == min || values[mid] <= 1e-12 * Math.max(1.0, values[max])) {
            return null;
        }
        final Projector frame = new Projector();
        frame.origin.set(cx, cy, cz);
        // The eigenvector signs come from the rotations, not from the points, so the side the
        // normal faces is not fixed by the data; flip only reverses it. z = x cross y is plus or
        // minus the least-spread eigenvector.
        frame.setAxes(new Vector3Ext(vectors[0][max], vectors[1][max], vectors[2][max]),
                new Vector3Ext(vectors[0][mid], vectors[1][mid], vectors[2][mid]), false, false);
        if (flip) {
            frame.reverse();
        }
        return frame;
    }

    /**
     * Jacobi rotations on a symmetric 3x3 matrix (changed in place). Returns the eigenvalues and
     * writes the matching unit eigenvectors as the columns of vectors.
     */
    private static double[] symmetricEigen(final double[][] a, final double[][] vectors) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                vectors[r][c] = r == c ? 1.0 : 0.0;
            }
        }
        // Cyclic Jacobi: each (p, q) rotation zeroes a[p][q]. It runs up to 50 sweeps and stops
        // once the off-diagonal squares sum below 1e-30, an absolute bound.
        for (int sweep = 0; sweep < 50; sweep++) {
            final double off = a[0][1] * a[0][1] + a[0][2] * a[0][2] + a[1][2] * a[1][2];
            if (off < 1e-30) {
                break;
            }
            for (int p = 0; p < 2; p++) {
                for (int q = p + 1; q < 3; q++) {
                    // A zero pivot needs no rotation and would divide by zero in theta.
                    if (Math.abs(a[p][q]) < 1e-300) {
                        continue;
                    }
                    final double theta = (a[q][q] - a[p][p]) / (2.0 * a[p][q]);
                    // This is the smaller root of t*t + 2*theta*t - 1 = 0 (|t| <= 1), which gives
                    // the smaller rotation angle; theta = 0 gives t = 1, a 45 degree turn.
                    // Example: the block [[1, 1], [1, 1]] has theta = 0 and c = s = 1/sqrt(2), and
                    // becomes [[0, 0], [0, 2]].
                    final double t = Math.signum(theta == 0.0 ? 1.0 : theta)
                            / (Math.abs(theta) + Math.sqrt(theta * theta + 1.0));
                    final double c = 1.0 / Math.sqrt(t * t + 1.0);
                    final double s = t * c;
                    // Columns first, then rows, so a becomes J-transposed times a times J. vectors
                    // collects the product of the rotations, so its column k matches the value
                    // left at a[k][k].
                    for (int k = 0; k < 3; k++) {
                        final double akp = a[k][p];
                        final double akq = a[k][q];
                        a[k][p] = c * akp - s * akq;
                        a[k][q] = s * akp + c * akq;
                    }
                    for (int k = 0; k < 3; k++) {
                        final double apk = a[p][k];
                        final double aqk = a[q][k];
                        a[p][k] = c * apk - s * aqk;
                        a[q][k] = s * apk + c * aqk;
                    }
                    for (int k = 0; k < 3; k++) {
                        final double vkp = vectors[k][p];
                        final double vkq = vectors[k][q];
                        vectors[k][p] = c * vkp - s * vkq;
                        vectors[k][q] = s * vkp + c * vkq;
                    }
                }
            }
        }
        return new double[] {a[0][0], a[1][1], a[2][2]};
    }

    // ---- copying ----

    public void set(final Projector other) {
        this.origin.set(other.origin);
        this.u.set(other.u);
        this.v.set(other.v);
        this.w.set(other.w);
        // The material travels with the frame; modified is neither copied nor cleared.
        this.material = other.material;
    }

    /** The frame as text: the origin, then the x, y and z axes, twelve numbers parted by blanks. */
    public String serialize() {
        // Each number is Double's own text, so parse reads the same values back. The material and
        // the modified flag are not part of the text.
        return origin.x + " " + origin.y + " " + origin.z + " " + u.x + " " + u.y + " " + u.z + " " + v.x + " " + v.y
                + " " + v.z + " " + w.x + " " + w.y + " " + w.z;
    }

    /** Takes the frame from its text (see {@link #serialize()}); text of another length changes nothing. */
    public void parse(final String text) {
        // trim keeps leading blanks from giving an empty first part (13 parts). All twelve numbers
        // are parsed before any field changes, so a bad number throws NumberFormatException and
        // leaves the frame as it was. normalize then rebuilds v from w and u.
        final String[] parts = text.trim().split("\\s+");
        if (parts.length != 12) {
            return;
        }
        final double[] d = new double[12];
        for (int i = 0; i < 12; i++) {
            d[i] = Double.parseDouble(parts[i]);
        }
        this.origin.set(d[0], d[1], d[2]);
        this.u.set(d[3], d[4], d[5]);
        this.v.set(d[6], d[7], d[8]);
        this.w.set(d[9], d[10], d[11]);
        this.normalize();
    }

    /** The format given to the points placed on the plane. */
    private app.graphics.FilterMode material = app.graphics.FilterMode.UNDEFINED;

    public app.graphics.FilterMode getMaterial() {
        return material;
    }

    public void setMaterial(final app.graphics.FilterMode material) {
        this.material = material;
    }

    public void copyFrom(final Projector other) {
        this.set(other);
    }

    public void setFrame(final Projector other) {
        this.set(other);
    }

    // ---- origin ----

    public Point3fExt getOrigin() {
        // Getters return new objects, so changing them does not move the frame. The float forms
        // round the origin to single precision.
        return new Point3fExt(this.origin);
    }

    public Point3fExt getOriginFloat() {
        return this.getOrigin();
    }

    public Point3fExt getOriginPoint() {
        return this.getOrigin();
    }

    public Point3fExt center() {
        return this.getOrigin();
    }

    public Point3fExt getPosition() {
        return this.getOrigin();
    }

    public Point3dExt getCenter() {
        return new Point3dExt(this.origin);
    }

    public Point3dExt getEyePosition() {
        return new Point3dExt(this.origin);
    }

    public void setOrigin(final Tuple3d p) {
        this.origin.set(p);
    }

    public void setOrigin(final Tuple3f p) {
        this.origin.set(p.x, p.y, p.z);
    }

    /** Reads the first three elements. */
    public void setOrigin(final double[] p) {
        // The array needs at least three elements.
        this.origin.set(p[0], p[1], p[2]);
    }

    public void setOriginFloat(final Tuple3f p) {
        this.setOrigin(p);
    }

    public void setOriginPoint(final Tuple3d p) {
        this.setOrigin(p);
    }

    public void setPosition(final Tuple3d p) {
        this.setOrigin(p);
    }

    public void setPoint(final Tuple3d p) {
        this.setOrigin(p);
    }

    public void setLocation(final Tuple3d p) {
        this.setOrigin(p);
    }

    public void setCenter(final Tuple3d p) {
        this.setOrigin(p);
    }

    public void setCenter(final Tuple3f p) {
        this.setOrigin(p);
    }

    /** Moves the origin to the point's x and y, keeping its z. */
    public void setCenterPoint(final geometry.Point3 p) {
        this.origin.set(p.x, p.y, this.origin.z);
    }

    /** Takes the frame of the source; a null source leaves the frame as it is. */
    public void setSource(final Projector source) {
        if (source != null) {
            this.set(source);
        }
    }

    private boolean modified;

    /** Whether the frame was changed since it was last saved. */
    public boolean isModified() {
        // addAxis sets this flag; set and parse leave it unchanged.
        return this.modified;
    }

    public void setModified(final boolean modified) {
        this.modified = modified;
    }

    public void setEye(final Tuple3d p) {
        this.setOrigin(p);
    }

    public void setFrom(final Tuple3f p) {
        this.setOrigin(p);
    }

    public void setTranslation(final Tuple3d p) {
        this.setOrigin(p);
    }

    public void setTranslation(final Tuple3f p) {
        this.setOrigin(p);
    }

    public void setTranslation(final double x, final double y, final double z) {
        this.origin.set(x, y, z);
    }

    /** Moves the origin by the given world offset. */
    public void translate(final Tuple3d offset) {
        this.origin.add(offset);
    }

    // ---- axes ----

    public Vector3Ext getXAxis() {
        return new Vector3Ext(this.u);
    }

    public Vector3Ext getYAxis() {
        return new Vector3Ext(this.v);
    }

    public Vector3Ext getZAxis() {
        return new Vector3Ext(this.w);
    }

    /**
     * These are the Normal forms of the axes; like the Vector3Ext getters and the one-line aliases
     * below, each returns a copy.
     */
    public Normal getAxisX() {
        return new Normal(this.u);
    }

    public Normal getAxisY() {
        return new Normal(this.v);
    }

    public Normal getAxisZ() {
        return new Normal(this.w);
    }

    public Normal getXNormal() {
        return new Normal(this.u);
    }

    public Normal getYNormal() {
        return new Normal(this.v);
    }

    public Normal getZNormal() {
        return new Normal(this.w);
    }

    public Vector3Ext getXVector() {
        return this.getXAxis();
    }

    public Vector3Ext getYVector() {
        return this.getYAxis();
    }

    public Vector3Ext getZVector() {
        return this.getZAxis();
    }

    public Normal xAxis() {
        return new Normal(this.u);
    }

    public Normal yAxis() {
        return new Normal(this.v);
    }

    public Normal zAxis() {
        return new Normal(this.w);
    }

    public Vector3Ext getRight() {
        return this.getXAxis();
    }

    public Vector3Ext getReferenceDirection() {
        return this.getXAxis();
    }

    public Vector3Ext getUp() {
        return this.getYAxis();
    }

    public Vector3Ext getUpVector() {
        return this.getYAxis();
    }

    public Vector3Ext getUpAxis() {
        return this.getYAxis();
    }

    /** The frame's normal, its z axis. */
    public Normal getNormal() {
        return new Normal(this.w);
    }

    public Vector3Ext normal() {
        return this.getZAxis();
    }

    public Vector3Ext getNormalVector() {
        return this.getZAxis();
    }

    public Normal getPlane() {
        return new Normal(this.w);
    }

    public Normal getDirection() {
        return new Normal(this.w);
    }

    public Vector3Ext getAxis() {
        return this.getZAxis();
    }

    /** A camera frame looks along its negative z axis. */
    public Vector3Ext getViewVector() {
        final Vector3Ext view = new Vector3Ext(this.w);
        view.negate();
        return view;
    }

    public Vector3Ext getViewAxis() {
        return this.getViewVector();
    }

    /**
     * Sets the axes from two directions: x along first, y along the part of second at right
     * angles to first, z = x cross y. A flag set to true reverses that direction first.
     * Parallel or zero directions give NaN axes.
     */
    public void setAxes(final Vector3Ext first, final Vector3Ext second, final boolean flipFirst,
            final boolean flipSecond) {
        final Vector3d a = new Vector3d(first);
        final Vector3d b = new Vector3d(second);
        if (flipFirst) {
            a.negate();
        }
        if (flipSecond) {
            b.negate();
        }
        // a is made unit first, so c = (b.a)a is exactly the part of b along a. Example: first (2,
        // 0, 0) and second (1, 1, 0) give u (1, 0, 0), v (0, 1, 0) and w (0, 0, 1).
        a.normalize();
        final Vector3d c = new Vector3d(a);
        c.scale(b.dot(a));
        b.sub(c);
        b.normalize();
        this.u.set(a);
        this.v.set(b);
        this.w.cross(a, b);
    }

    public void setOrientation(final Vector3Ext first, final Vector3Ext second, final boolean flipFirst,
            final boolean flipSecond) {
        this.setAxes(first, second, flipFirst, flipSecond);
    }

    public void configure(final Vector3Ext first, final Vector3Ext second, final boolean flipFirst,
            final boolean flipSecond) {
        this.setAxes(first, second, flipFirst, flipSecond);
    }

    public void setFrame(final Vector3Ext first, final Vector3Ext second, final boolean flipFirst,
            final boolean flipSecond) {
        this.setAxes(first, second, flipFirst, flipSecond);
    }

    public void setRange(final Vector3Ext first, final Vector3Ext second, final boolean flipFirst,
            final boolean flipSecond) {
        this.setAxes(first, second, flipFirst, flipSecond);
    }

    public void lookAt(final Vector3Ext first, final Vector3Ext second, final boolean flipFirst,
            final boolean flipSecond) {
        this.setAxes(first, second, flipFirst, flipSecond);
    }

    /**
     * Sets the normal (z axis) to the given direction, reversed if flip is true, and picks x and y
     * at right angles to it as basisOf does.
     */
    public void setAxis(final Vector3Ext normal, final boolean flip) {
        final Vector3Ext[] basis = basisOf(normal, flip);
        this.u.set(basis[0]);
        this.v.set(basis[1]);
        this.w.set(basis[2]);
    }

    public void setDirection(final Vector3Ext normal, final boolean flip) {
        this.setAxis(normal, flip);
    }

    public void setNormal(final Axis normal, final boolean flip) {
        this.setAxis(new Vector3Ext(normal.getX(), normal.getY(), normal.getZ()), flip);
    }

    public void setAxis(final Axis normal, final boolean flip) {
        this.setNormal(normal, flip);
    }

    public void setDirection(final Tuple3f normal, final boolean flip) {
        this.setAxis(normal, flip);
    }

    public void setDirection(final Axis normal, final boolean flip) {
        this.setNormal(normal, flip);
    }

    public void setAxis(final Tuple3f normal, final boolean flip) {
        this.setAxis(new Vector3Ext(normal), flip);
    }

    public void setNormal(final Tuple3f normal, final boolean flip) {
        this.setAxis(new Vector3Ext(normal), flip);
    }

    /**
     * Returns {x, y, z} unit axes with z along direction (reversed if flip is true). x is the
     * world axis least aligned with z, made perpendicular to it, and y = z cross x.
     */
    public static Vector3Ext[] basisOf(final Vector3Ext direction, final boolean flip) {
        final Vector3Ext z = new Vector3Ext(direction);
        if (flip) {
            z.negate();
        }
        z.normalize();
        final double ax = Math.abs(z.x);
        final double ay = Math.abs(z.y);
        final double az = Math.abs(z.z);
        final Vector3Ext seed;
        // The world axis with the smallest component along z is the least parallel to z, since
        // that component is at most 1/sqrt(3). So x never degenerates for a nonzero direction.
        // Ties go to x, then y.
        if (ax <= ay && ax <= az) {
            seed = new Vector3Ext(1.0, 0.0, 0.0);
        } else if (ay <= az) {
            seed = new Vector3Ext(0.0, 1.0, 0.0);
        } else {
            seed = new Vector3Ext(0.0, 0.0, 1.0);
        }
        final Vector3Ext x = new Vector3Ext(z);
        // x = seed - (seed.z)z. Example: z (0, 0, 1) picks seed (1, 0, 0), so x = (1, 0, 0) and y
        // = z cross x = (0, 1, 0).
        x.scale(-seed.dot((Vector3d) z));
        x.add(seed);
        x.normalize();
        final Vector3Ext y = new Vector3Ext();
        // y = z cross x makes x cross y = z, a right-handed set.
        y.cross(z, x);
        return new Vector3Ext[] {x, y, z};
    }

    /** Turns the frame over: the normal and the x axis are reversed, y stays. */
    public void reverse() {
        // Reversing u together with w keeps the frame right-handed; reversing w alone would mirror
        // it.
        this.u.negate();
        this.w.negate();
    }

    /** Makes the axes orthonormal again, keeping the normal's direction and x as close as it can. */
    public void normalize() {
        // Order matters: w keeps its direction, u loses its part along w, and v is rebuilt from
        // both, so the old v is not used. A zero w, or a u parallel to w, gives NaN.
        this.w.normalize();
        final Vector3d c = new Vector3d(this.w);
        c.scale(this.u.dot((Vector3d) this.w));
        this.u.sub(c);
        this.u.normalize();
        this.v.cross(this.w, this.u);
    }

    /**
     * Replaces this frame by its inverse: the world frame as seen from this frame's local
     * coordinates.
     */
    public void invert() {
        // For an orthonormal frame the inverse is the transposed rotation with origin -R^T times
        // the origin. Example: world axes at origin (1, 0, 0) invert to origin (-1, 0, 0). The
        // material and the modified flag are untouched.
        final Matrix4dExt m = this.getMatrix();
        m.invert();
        this.origin.set(m.m03, m.m13, m.m23);
        this.u.set(m.m00, m.m10, m.m20);
        this.v.set(m.m01, m.m11, m.m21);
        this.w.set(m.m02, m.m12, m.m22);
    }

    // ---- matrices ----

    /** The local-to-world matrix: axes as the first three columns, origin as the fourth. */
    public Matrix4dExt getMatrix() {
        final Matrix4dExt m = new Matrix4dExt();
        m.m00 = this.u.x;
        m.m10 = this.u.y;
        m.m20 = this.u.z;
        m.m01 = this.v.x;
        m.m11 = this.v.y;
        m.m21 = this.v.z;
        m.m02 = this.w.x;
        m.m12 = this.w.y;
        m.m22 = this.w.z;
        m.m03 = this.origin.x;
        m.m13 = this.origin.y;
        m.m23 = this.origin.z;
        m.m33 = 1.0;
        return m;
    }

    /**
     * Sets the frame's axis (u, v or w) to the direction, then makes the frame orthonormal again by the ranks in
     * slots (indexed by axis): the primary axis is kept, the secondary one is made square to it, the tertiary one is
     * their cross product.
     */
    public void addAxis(final Tuple3f direction, final CoordinateAxis axis, final ChoiceValue[] slots) {
        // The array holds the frame's own vectors, not copies, so every step below writes into u,
        // v and w.
        final Vector3Ext[] axes = { this.u, this.v, this.w };
        axes[axis.ordinal()].set(direction.x, direction.y, direction.z);
        // slots is indexed by axis. Each rank is found at its first position, and a missing rank
        // stops before any rebuilding.
        final int p = java.util.Arrays.asList(slots).indexOf(ChoiceValue.PRIMARY);
        final int s = java.util.Arrays.asList(slots).indexOf(ChoiceValue.SECONDARY);
        final int t = java.util.Arrays.asList(slots).indexOf(ChoiceValue.TERTIARY);
        // A zero primary axis cannot be normalized.
        if (p < 0 || s < 0 || t < 0 || axes[p].lengthSquared() == 0.0) {
            return;
        }
        axes[p].normalize();
        final double dot = axes[s].dot(axes[p]);
        axes[s].scaleAdd(-dot, axes[p], axes[s]);
        // A secondary axis parallel to the primary leaves nothing after the projection.
        if (axes[s].lengthSquared() == 0.0) {
            return;
        }
        axes[s].normalize();
        // The cyclic cross product keeps the frame right-handed whichever axis is tertiary: t = 0
        // gives u = v cross w, t = 1 gives v = w cross u, and t = 2 gives w = u cross v.
        axes[t].cross(axes[(t + 1) % 3], axes[(t + 2) % 3]);
        this.setModified(true);
    }

    public Matrix4dExt toMatrix() {
        return this.getMatrix();
    }

    /** The local-to-world matrix as a single-precision transform. */
    public geometry.Transform getVector() {
        return new geometry.Transform(this.getMatrix());
    }

    /** The rotation of the frame as Euler angles (radians about x, y and z). */
    public Vector3Ext getEulerAngles() {
        return ArrayUtil.eulerAngles(this.getMatrix());
    }

    // ---- world to local ----

    private double dx(final double x) {
        return x - this.origin.x;
    }

    private double dy(final double y) {
        return y - this.origin.y;
    }

    private double dz(final double z) {
        return z - this.origin.z;
    }

    /** Local x of a world point: its offset from the origin along the x axis. */
    public double localX(final double x, final double y, final double z) {
        // These dot products undo toWorldX, toWorldY and toWorldZ only while the axes are
        // orthonormal.
        return this.u.x * dx(x) + this.u.y * dy(y) + this.u.z * dz(z);
    }

    /** Local y of a world point. */
    public double localY(final double x, final double y, final double z) {
        return this.v.x * dx(x) + this.v.y * dy(y) + this.v.z * dz(z);
    }

    /** Local z of a world point: its signed distance from the frame's plane. */
    public double localZ(final double x, final double y, final double z) {
        return this.w.x * dx(x) + this.w.y * dy(y) + this.w.z * dz(z);
    }

    /**
     * The array forms need at least three elements; the named forms that follow are aliases of
     * localX, localY and localZ.
     */
    public double localX(final double[] p) {
        return this.localX(p[0], p[1], p[2]);
    }

    public double localY(final double[] p) {
        return this.localY(p[0], p[1], p[2]);
    }

    public double toU(final double[] p) {
        return this.localX(p);
    }

    public double toV(final double[] p) {
        return this.localY(p);
    }

    public double projectU(final double[] p) {
        return this.localX(p);
    }

    public double projectV(final double[] p) {
        return this.localY(p);
    }

    public double projectDistance(final double[] p) {
        return this.localZ(p[0], p[1], p[2]);
    }

    public double planeX(final double x, final double y, final double z) {
        return this.localX(x, y, z);
    }

    public double planeY(final double x, final double y, final double z) {
        return this.localY(x, y, z);
    }

    public double projectU(final double x, final double y, final double z) {
        return this.localX(x, y, z);
    }

    public double projectV(final double x, final double y, final double z) {
        return this.localY(x, y, z);
    }

    public double projectHeight(final double x, final double y, final double z) {
        return this.localZ(x, y, z);
    }

    public double projectX(final double x, final double y, final double z) {
        return this.localX(x, y, z);
    }

    public double projectY(final double x, final double y, final double z) {
        return this.localY(x, y, z);
    }

    public double projectZ(final double x, final double y, final double z) {
        return this.localZ(x, y, z);
    }

    public double horizontalAt(final double x, final double y, final double z) {
        return this.localX(x, y, z);
    }

    public double verticalAt(final double x, final double y, final double z) {
        return this.localY(x, y, z);
    }

    public double worldToLocalX(final double x, final double y, final double z) {
        return this.localX(x, y, z);
    }

    public double worldToLocalY(final double x, final double y, final double z) {
        return this.localY(x, y, z);
    }

    public double worldToLocalZ(final double x, final double y, final double z) {
        return this.localZ(x, y, z);
    }

    public double depthAt(final double x, final double y, final double z) {
        return this.localZ(x, y, z);
    }

    public double depthOf(final double x, final double y, final double z) {
        return this.localZ(x, y, z);
    }

    public double depthOf(final Tuple3d p) {
        return this.localZ(p.x, p.y, p.z);
    }

    public double depthOf(final Tuple3f p) {
        return this.localZ(p.x, p.y, p.z);
    }

    public double horizontalOf(final Tuple3d p) {
        return this.localX(p.x, p.y, p.z);
    }

    public double verticalOf(final Tuple3d p) {
        return this.localY(p.x, p.y, p.z);
    }

    public double toPlaneU(final Tuple3d p) {
        return this.localX(p.x, p.y, p.z);
    }

    public double toPlaneV(final Tuple3d p) {
        return this.localY(p.x, p.y, p.z);
    }

    public double projectV(final Tuple3d p) {
        return this.localY(p.x, p.y, p.z);
    }

    public double projectW(final Tuple3d p) {
        return this.localZ(p.x, p.y, p.z);
    }

    public double projectU(final Point2 p) {
        return this.localX(p.getX(), p.getY(), p.getZ());
    }

    public double toViewX(final Point2 p) {
        return this.localX(p.getX(), p.getY(), p.getZ());
    }

    public double toViewY(final Tuple3d p) {
        return this.localY(p.x, p.y, p.z);
    }

    public double toViewY(final Tuple3f p) {
        return this.localY(p.x, p.y, p.z);
    }

    public double toViewZ(final Tuple3d p) {
        return this.localZ(p.x, p.y, p.z);
    }

    public double toViewZ(final Tuple3f p) {
        return this.localZ(p.x, p.y, p.z);
    }

    /** Signed distance of a point from the frame's plane, positive on the normal's side. */
    public double signedDistance(final Point3dExt p) {
        return this.localZ(p.x, p.y, p.z);
    }

    public double signedDistance(final Point2 p) {
        return this.localZ(p.getX(), p.getY(), p.getZ());
    }

    /** Local y of a point. */
    public double heightOf(final Point2 p) {
        return this.localY(p.getX(), p.getY(), p.getZ());
    }

    /** Local x of a point. */
    public double altitudeOf(final Point2 p) {
        return this.localX(p.getX(), p.getY(), p.getZ());
    }

    public double altitudeOf(final Point3dExt p) {
        return this.localX(p.x, p.y, p.z);
    }

    /** The dot product of a world vector with the frame's normal. */
    public double dot(final double x, final double y, final double z) {
        // This is a direction test: the origin plays no part.
        return this.w.x * x + this.w.y * y + this.w.z * z;
    }

    /** Local coordinates of a world point. */
    public Point3dExt project(final double x, final double y, final double z) {
        return new Point3dExt(this.localX(x, y, z), this.localY(x, y, z), this.localZ(x, y, z));
    }

    public Point3dExt project(final Tuple3d p) {
        return this.project(p.x, p.y, p.z);
    }

    public Point3dExt projectPoint(final Tuple3d p) {
        return this.project(p.x, p.y, p.z);
    }

    public Point3dExt toLocal(final Tuple3d p) {
        return this.project(p.x, p.y, p.z);
    }

    public Point3dExt toLocalPoint(final Tuple3d p) {
        return this.project(p.x, p.y, p.z);
    }

    public Point3dExt worldToLocal(final Tuple3d p) {
        return this.project(p.x, p.y, p.z);
    }

    public Point3dExt toView(final Tuple3d p) {
        return this.project(p.x, p.y, p.z);
    }

    /** Writes the local coordinates of a world point into result. */
    public void toLocal(final double x, final double y, final double z, final Point3dExt result) {
        result.set(this.localX(x, y, z), this.localY(x, y, z), this.localZ(x, y, z));
    }

    public void toLocal(final float x, final float y, final float z, final Point3dExt result) {
        this.toLocal((double) x, (double) y, (double) z, result);
    }

    /** Local components of a world direction; the origin plays no part. */
    public Vector3Ext toLocal(final double x, final double y, final double z) {
        // Not the point overload: with three doubles and no result, toLocal treats the input as a
        // direction and does not subtract the origin.
        return new Vector3Ext(this.u.x * x + this.u.y * y + this.u.z * z,
                this.v.x * x + this.v.y * y + this.v.z * z,
                this.w.x * x + this.w.y * y + this.w.z * z);
    }

    public Vector3Ext toLocalDirection(final double x, final double y, final double z) {
        return this.toLocal(x, y, z);
    }

    // ---- local to world ----

    public double toWorldX(final double x, final double y, final double z) {
        return this.origin.x + x * this.u.x + y * this.v.x + z * this.w.x;
    }

    public double toWorldY(final double x, final double y, final double z) {
        return this.origin.y + x * this.u.y + y * this.v.y + z * this.w.y;
    }

    public double toWorldZ(final double x, final double y, final double z) {
        return this.origin.z + x * this.u.z + y * this.v.z + z * this.w.z;
    }

    public double worldX(final double x, final double y, final double z) {
        return this.toWorldX(x, y, z);
    }

    public double worldY(final double x, final double y, final double z) {
        return this.toWorldY(x, y, z);
    }

    public double worldZ(final double x, final double y, final double z) {
        return this.toWorldZ(x, y, z);
    }

    public double toX(final double x, final double y, final double z) {
        return this.toWorldX(x, y, z);
    }

    public double toY(final double x, final double y, final double z) {
        return this.toWorldY(x, y, z);
    }

    public double toZ(final double x, final double y, final double z) {
        return this.toWorldZ(x, y, z);
    }

    /** The world point at local coordinates (x, y, z). */
    public Point3dExt unproject(final double x, final double y, final double z) {
        return new Point3dExt(this.toWorldX(x, y, z), this.toWorldY(x, y, z), this.toWorldZ(x, y, z));
    }

    public Point3dExt toWorld(final double x, final double y, final double z) {
        return this.unproject(x, y, z);
    }

    public Point3dExt toWorldPoint(final double x, final double y, final double z) {
        return this.unproject(x, y, z);
    }

    public Point3dExt pointAt(final double x, final double y, final double z) {
        return this.unproject(x, y, z);
    }

    /**
     * The float inputs widen to double, and the result is rounded back to float.
     */
    public Point3fExt pointAt(final float x, final float y, final float z) {
        return new Point3fExt(this.unproject(x, y, z));
    }

    /** Writes the world point at local coordinates (x, y, z) into result. */
    public void toWorld(final double x, final double y, final double z, final Point3dExt result) {
        result.set(this.toWorldX(x, y, z), this.toWorldY(x, y, z), this.toWorldZ(x, y, z));
    }

    /** The world direction of a local direction; the origin plays no part. */
    public Vector3Ext toWorldDirection(final double x, final double y, final double z) {
        return new Vector3Ext(x * this.u.x + y * this.v.x + z * this.w.x,
                x * this.u.y + y * this.v.y + z * this.w.y,
                x * this.u.z + y * this.v.z + z * this.w.z);
    }

    public Vector3Ext localToWorldVector(final double x, final double y, final double z) {
        return this.toWorldDirection(x, y, z);
    }

    public Vector3Ext unprojectVector(final double x, final double y, final double z) {
        return this.toWorldDirection(x, y, z);
    }

    public Vector3Ext createVector(final double x, final double y, final double z) {
        return this.toWorldDirection(x, y, z);
    }

    public Normal normalAt(final float x, final float y, final float z) {
        final Normal n = new Normal(this.toWorldDirection(x, y, z));
        n.normalize();
        return n;
    }

    /**
     * World corners of a width by height rectangle in the frame's plane, centred on the local
     * point (x, y, z), in the order (-,-), (+,-), (+,+), (-,+).
     */
    public List<Point3dExt> rectangleCorners(final double x, final double y, final double z, final double width,
            final double height) {
        final double hw = 0.5 * width;
        final double hh = 0.5 * height;
        final List<Point3dExt> corners = new ArrayList<>(4);
        // The corners run counter-clockwise seen from the side w points to, since the frame is
        // right-handed.
        corners.add(this.unproject(x - hw, y - hh, z));
        corners.add(this.unproject(x + hw, y - hh, z));
        corners.add(this.unproject(x + hw, y + hh, z));
        corners.add(this.unproject(x - hw, y + hh, z));
        return corners;
    }

    public Point3dExt localToWorld(final double x, final double y, final double z) {
        return this.unproject(x, y, z);
    }

    /** Local coordinates of a world point, in floats. */
    public Point3fExt worldToLocal(final Tuple3f p) {
        return new Point3fExt(this.project(p.x, p.y, p.z));
    }

    /** Length of a world direction measured along the frame's axes. */
    public double measureLength(final double x, final double y, final double z) {
        final Vector3Ext local = this.toLocal(x, y, z);
        // With orthonormal axes this equals the plain length of (x, y, z).
        return Math.sqrt(local.x * local.x + local.y * local.y + local.z * local.z);
    }

    /** The origin (the frame's centre) in double precision. */
    public Point3dExt centerPoint() {
        return new Point3dExt(this.origin);
    }

    public void setAxes(final Normal first, final Normal second, final boolean flipFirst, final boolean flipSecond) {
        this.setAxes(new Vector3Ext(first), new Vector3Ext(second), flipFirst, flipSecond);
    }

    /**
     * Turns the rotation of the transform so that its column for the axis points along the direction. The other
     * columns are kept as far as the ranks allow: the remaining axis of higher rank (PRIMARY before SECONDARY) is made
     * square to the new one, and the third follows from the two as in a right-handed frame. Ranks are by column.
     */
    public static void alignAxis(final Normal direction, final unnamed.Axis axis, final ChoiceValue[] ranks,
            final geometry.Transform transform) {
        if (direction == null || axis == null || transform == null || direction.length() == 0.0f) {
            return;
        }
        final org.jogamp.vecmath.Matrix3f rotation = new org.jogamp.vecmath.Matrix3f();
        transform.getRotationScale(rotation);
        final Vector3d[] columns = new Vector3d[3];
        // Any scale in the rotation-scale part is dropped, since every column ends up unit length.
        for (int i = 0; i < 3; i++) {
            final org.jogamp.vecmath.Vector3f c = new org.jogamp.vecmath.Vector3f();
            rotation.getColumn(i, c);
            columns[i] = new Vector3d(c);
        }
        final int first = axis.ordinal();
        columns[first].set(direction.x, direction.y, direction.z);
        columns[first].normalize();
        final int a = (first + 1) % 3;
        final int b = (first + 2) % 3;
        // A missing or null rank falls back to the column index, and ranks compare by ordinal. So
        // without ranks, aligning z keeps x and rebuilds y.
        final int rankA = ranks != null && ranks.length > a && ranks[a] != null ? ranks[a].ordinal() : a;
        final int rankB = ranks != null && ranks.length > b && ranks[b] != null ? ranks[b].ordinal() : b;
        final int second = rankA <= rankB ? a : b;
        final int third = second == a ? b : a;
        // kept is the column itself, so the subtraction below changes columns[second] in place.
        final Vector3d kept = columns[second];
        final Vector3d along = new Vector3d(columns[first]);
        along.scale(kept.dot(columns[first]));
        kept.sub(along);
        if (kept.length() < 1e-9) {
            // the kept axis was parallel to the new one: take any axis square to it
            kept.set(Math.abs(columns[first].x) < 0.9 ? 1.0 : 0.0, Math.abs(columns[first].x) < 0.9 ? 0.0 : 1.0, 0.0);
            along.set(columns[first]);
            along.scale(kept.dot(columns[first]));
            kept.sub(along);
        }
        kept.normalize();
        // The cyclic cross product makes the three columns right-handed; normalizing clears
        // rounding.
        columns[third].cross(columns[(third + 1) % 3], columns[(third + 2) % 3]);
        columns[third].normalize();
        for (int i = 0; i < 3; i++) {
            // The columns are written back in single precision.
            rotation.setColumn(i, (float) columns[i].x, (float) columns[i].y, (float) columns[i].z);
        }
        transform.setRotationScale(rotation);
    }

    /** A copy of the frame moved to the origin given, its normal (z axis) turned to the direction (see setAxis). */
    public Projector withNormal(final Point3dExt newOrigin, final Vector3Ext normal) {
        final Projector frame = new Projector(this);
        frame.setOrigin((Tuple3d) newOrigin);
        // setAxis replaces all three axes, so the old x axis is not kept; the material is kept.
        frame.setAxis(normal, false);
        return frame;
    }

    /**
     * Where the ray from origin along direction meets the rectangle of width by height centred on the frame's
     * origin, along the frame's first and second axes (a side face of an extruded outline); null on a miss or
     * behind the origin. The hit carries the frame's normal turned towards the ray's origin. A rectangle is met
     * once at most, so storing both ends gives the same hit.
     */
    public PrimitiveSink intersectExtruded(final Point3dExt origin, final Vector3Ext direction,
            final boolean storeExtremities, final double width, final float height) {
        if (origin == null || direction == null) {
            return null;
        }
        // The parameter origin hides the field: here it is the ray's start. Both ends of one
        // direction step go to local space, so t is measured in steps of direction, whose length
        // need not be one.
        Point3dExt o = worldToLocal(origin);
        Point3dExt tip = worldToLocal(new Point3dExt(origin.x + direction.x, origin.y + direction.y,
                origin.z + direction.z));
        double dz = tip.z - o.z;
        // A ray parallel to the plane, including one lying in it, never hits.
        if (dz == 0.0) {
            return null;
        }
        // This is where local z reaches 0. Example: with the world frame, a ray from (0, 0, 5)
        // along (0, 0, -1) has dz = -1 and t = 5, and hits (0, 0, 0). A start on the plane (t = 0)
        // counts as a hit.
        double t = -o.z / dz;
        if (t < 0.0) {
            return null;
        }
        double u = o.x + t * (tip.x - o.x);
        double v = o.y + t * (tip.y - o.y);
        // A negative height is taken by its size, and points on the border count as inside.
        if (Math.abs(u) > 0.5 * width || Math.abs(v) > 0.5 * Math.abs(height)) {
            return null;
        }
        MutablePositionedColor hit = new MutablePositionedColor();
        // The hit point comes from the world ray, rounded to float.
        hit.setPosition((float) (origin.x + t * direction.x), (float) (origin.y + t * direction.y),
                (float) (origin.z + t * direction.z));
        Normal n = getNormal();
        // The normal is turned to face against the ray; a ray along w gets -w.
        if (n.x * direction.x + n.y * direction.y + n.z * direction.z > 0.0) {
            n.negate();
        }
        hit.setIndex(SphereRenderer.encodeDirection(n.x, n.y, n.z, 10));
        return hit;
    }
}
