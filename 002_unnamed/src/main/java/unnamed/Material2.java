package unnamed;

import geometry.Matrix4;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple;
import geometry.Tuple3;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;

/**
 * A local coordinate frame: an origin and three orthonormal axes (x, y and the normal z), with an
 * optional extent in local coordinates. Converts points and vectors between world and local space.
 * Edits can be committed and cancelled back to the last committed state.
 */
public class Material2 {

    /**
     * The axes are kept orthonormal and right-handed (y = z cross x) by every setter that goes
     * through setNormalAndX.
     */
    private final Point3dExt origin = new Point3dExt();
    private final Vector3dExt xAxis = new Vector3dExt(1.0, 0.0, 0.0);
    private final Vector3dExt yAxis = new Vector3dExt(0.0, 1.0, 0.0);
    private final Vector3dExt zAxis = new Vector3dExt(0.0, 0.0, 1.0);
    /**
     * The extent starts empty, with both corners at zero, until setBounds, setBoundsFrom or parse
     * sets it.
     */
    private final Vector3dExt lower = new Vector3dExt();
    private final Vector3dExt upper = new Vector3dExt();
    /**
     * Null until the first commit; cancel does nothing before then.
     */
    private Material2 committed;

    public Material2() {
    }

    /** The frame a placement matrix describes: its columns are the x, y and z axes and the origin. */
    public Material2(Matrix4dExt placement) {
        // A null placement leaves the identity frame at the world origin.
        if (placement != null) {
            origin.set(placement.m03, placement.m13, placement.m23);
            // Axes are taken from the matrix as they are, without normalising them.
            xAxis.set(placement.m00, placement.m10, placement.m20);
            yAxis.set(placement.m01, placement.m11, placement.m21);
            zAxis.set(placement.m02, placement.m12, placement.m22);
        }
    }

    /** The frame a placement transform describes. */
    public Material2(Transform placement) {
        this(placement != null ? new Matrix4dExt(placement) : null);
    }

    public Material2(Material2 other) {
        if (other != null) {
            copyFrom(other);
        }
    }

    /**
     * The committed snapshot is not copied; other must not be null.
     */
    public void copyFrom(Material2 other) {
        origin.set(other.origin);
        xAxis.set(other.xAxis);
        yAxis.set(other.yAxis);
        zAxis.set(other.zAxis);
        lower.set(other.lower);
        upper.set(other.upper);
    }

    // ---------------------------------------------------------------------------------------------
    // axis order and fitting

    /** The default order in which the axes are matched. */
    public static AxisPrecedence[] defaults() {
        // A new array each call, so a caller may change it.
        return new AxisPrecedence[] { AxisPrecedence.PRIMARY, AxisPrecedence.SECONDARY, AxisPrecedence.TERTIARY };
    }

    /** Writes v into the column of transform that the precedence of index selects. */
    public static void applyAxis(Vector3fExt v, AxisIndex index, AxisPrecedence[] slots, Transform transform) {
        // The column is the ordinal of the precedence in index's slot: a precedence with ordinal 2
        // sends v to column 2. Only rows 0 to 2 are written.
        int column = slots[index.ordinal()].ordinal();
        transform.setElement(0, column, v.x);
        transform.setElement(1, column, v.y);
        transform.setElement(2, column, v.z);
    }

    /** The frame fitted to points (see fromPoints), or null when they span no plane. */
    public static Material2 bounds(List<? extends Tuple3> points, boolean alignToFirstEdge) {
        return fromPoints(points, alignToFirstEdge);
    }

    /**
     * A frame on the best plane through points: origin at their centroid, normal by Newell's method,
     * x along the first edge when alignToFirstEdge, else along the projected world x.
     */
    public static Material2 fromPoints(List<? extends Tuple3> points, boolean alignToFirstEdge) {
        // Fewer than three points span no plane.
        if (points == null || points.size() < 3) {
            return null;
        }
        double cx = 0, cy = 0, cz = 0, nx = 0, ny = 0, nz = 0;
        int n = points.size();
        for (int i = 0; i < n; i++) {
            // The index wraps, so the last point pairs with the first and the polygon is closed.
            Tuple3 a = points.get(i), b = points.get((i + 1) % n);
            cx += a.getXd();
            cy += a.getYd();
            cz += a.getZd();
            // Newell's sums: for the square (0,0,0), (1,0,0), (1,1,0), (0,1,0) only the edge from
            // (1,1,0) to (0,1,0) adds to nz: (1 - 0) * (1 + 1) = 2, twice the area. The sign is
            // positive for counter-clockwise order.
            nx += (a.getYd() - b.getYd()) * (a.getZd() + b.getZd());
            ny += (a.getZd() - b.getZd()) * (a.getXd() + b.getXd());
            nz += (a.getXd() - b.getXd()) * (a.getYd() + b.getYd());
        }
        Vector3dExt normal = new Vector3dExt(nx, ny, nz);
        // Collinear or coincident points give a zero normal, which could not be normalised.
        if (normal.length() == 0.0) {
            return null;
        }
        Material2 frame = new Material2();
        // This is the plain average of the vertices, not the area centroid.
        frame.origin.set(cx / n, cy / n, cz / n);
        Vector3dExt x;
        if (alignToFirstEdge) {
            // A zero-length first edge, or one along the normal, is handled by the fallback in
            // setNormalAndX.
            Tuple3 a = points.get(0), b = points.get(1);
            x = new Vector3dExt(b.getXd() - a.getXd(), b.getYd() - a.getYd(), b.getZd() - a.getZd());
        } else {
            x = new Vector3dExt(1.0, 0.0, 0.0);
        }
        frame.setNormalAndX(normal, x);
        return frame;
    }

    /** Sets z to normal and x to the part of x perpendicular to it; y completes the right-handed frame. */
    private void setNormalAndX(Vector3d normal, Vector3d x) {
        // normal must not be zero-length; callers that fit points or aim at a target check this
        // first.
        Vector3dExt z = new Vector3dExt(normal);
        z.normalize();
        // x is copied before any field is written, so passing xAxis or zAxis itself is allowed.
        Vector3dExt xx = new Vector3dExt(x);
        // Removes the part of x along z: z = (0,0,1) and x = (1,0,1) give (1,0,0).
        xx.scaleAdd(-xx.dot(z), z, xx);
        if (xx.length() < 1e-12) {
            // When x lies along the normal, world x is used, or world y when z is within about 26
            // degrees of x (|z.x| >= 0.9), so the fallback is never nearly parallel.
            xx = Math.abs(z.x) < 0.9 ? new Vector3dExt(1.0, 0.0, 0.0) : new Vector3dExt(0.0, 1.0, 0.0);
            xx.scaleAdd(-xx.dot(z), z, xx);
        }
        xx.normalize();
        zAxis.set(z);
        xAxis.set(xx);
        // y = z cross x makes (x, y, z) right-handed; it must come after both other axes are set.
        yAxis.cross(zAxis, xAxis);
    }

    /** Sets x along a and y along the part of b perpendicular to a; z = x cross y. */
    private void setXY(Vector3d a, Vector3d b, boolean invertX, boolean invertY) {
        Vector3dExt x = new Vector3dExt(a);
        if (invertX) {
            x.negate();
        }
        Vector3dExt y = new Vector3dExt(b);
        if (invertY) {
            y.negate();
        }
        Vector3dExt z = new Vector3dExt();
        // Only b's part perpendicular to a survives, because y is rebuilt from z and x; a and b
        // must not be parallel.
        z.cross(x, y);
        setNormalAndX(z, x);
    }

    /** Sets z (the viewing direction) along dir and y towards up. */
    private void setDirectionUp(Vector3d dir, Vector3d up, boolean invertDir, boolean invertUp) {
        Vector3dExt z = new Vector3dExt(dir);
        if (invertDir) {
            z.negate();
        }
        Vector3dExt u = new Vector3dExt(up);
        if (invertUp) {
            u.negate();
        }
        Vector3dExt x = new Vector3dExt();
        // x = up cross dir, so the rebuilt y = z cross x points along the part of up perpendicular
        // to dir; dir and up must not be parallel.
        x.cross(u, z);
        setNormalAndX(z, x);
    }

    // ---------------------------------------------------------------------------------------------
    // setters

    public void setAxes(Vector3dExt x, Vector3dExt y, boolean invertX, boolean invertY) {
        setXY(x, y, invertX, invertY);
    }

    public void setAxes(Vector3fExt x, Vector3fExt y, boolean invertX, boolean invertY) {
        // The float axes are widened to double before fitting.
        setXY(new Vector3d(x), new Vector3d(y), invertX, invertY);
    }

    public void setFrame(Vector3dExt x, Vector3dExt y, boolean invertX, boolean invertY) {
        setXY(x, y, invertX, invertY);
    }

    public void configure(Vector3dExt x, Vector3dExt y, boolean invertX, boolean invertY) {
        setXY(x, y, invertX, invertY);
    }

    public void setBoundsFromFrame(Vector3dExt x, Vector3dExt y, boolean invertX, boolean invertY) {
        setXY(x, y, invertX, invertY);
    }

    /** Sets the normal along the first direction and x towards the second (start and end directions). */
    public void setDirections(Vector3dExt start, Vector3dExt end, boolean invertStart, boolean invertEnd) {
        // Unlike setAxes, the first vector becomes the normal and the second the x direction.
        Vector3dExt z = new Vector3dExt(start);
        if (invertStart) {
            z.negate();
        }
        Vector3dExt x = new Vector3dExt(end);
        if (invertEnd) {
            x.negate();
        }
        setNormalAndX(z, x);
    }

    public void setOrientation(Vector3dExt dir, Vector3dExt up, boolean invertDir, boolean invertUp) {
        setDirectionUp(dir, up, invertDir, invertUp);
    }

    /** Sets the normal along dir, keeping x as close to its current direction as possible. */
    public void setOrientation(Vector3dExt dir, boolean invert) {
        // The cast selects the Tuple overload of setDirection.
        setDirection((Tuple) dir, invert);
    }

    public void lookAt(Vector3dExt dir, Vector3dExt up, boolean invertDir, boolean invertUp) {
        setDirectionUp(dir, up, invertDir, invertUp);
    }

    public void orientTo(Vector3dExt dir, Vector3dExt up, boolean invertDir, boolean invertUp) {
        setDirectionUp(dir, up, invertDir, invertUp);
    }

    /** Sets the normal along axis (negated when invert), keeping x as close to its current direction. */
    public void setAxis(Tuple axis, boolean invert) {
        Vector3dExt z = new Vector3dExt(axis.getXd(), axis.getYd(), axis.getZd());
        if (invert) {
            z.negate();
        }
        // The current x is passed so it moves as little as possible while becoming perpendicular
        // to the new normal.
        setNormalAndX(z, xAxis);
    }

    public void setAxisF(Vector3fExt axis, boolean invert) {
        setAxis((Tuple) axis, invert);
    }

    public void setNormal(Tuple normal, boolean invert) {
        setAxis(normal, invert);
    }

    public void setDirection(Tuple direction, boolean invert) {
        setAxis(direction, invert);
    }

    public void setDirection(Tuple3 direction, boolean invert) {
        // Copied into a Vector3dExt to reach setAxis(Tuple).
        setAxis(new Vector3dExt(direction.getXd(), direction.getYd(), direction.getZd()), invert);
    }

    /** Turns the normal towards target, seen from the origin. */
    public void setTarget(Point3dExt target) {
        Vector3dExt dir = new Vector3dExt();
        dir.sub(target, origin);
        // A target at the origin gives no direction, so the frame is left unchanged.
        if (dir.length() > 0.0) {
            setAxis(dir, false);
        }
    }

    public void setOrigin(Tuple3d p) {
        origin.set(p);
    }

    public void setOrigin(Tuple3f p) {
        origin.set(p);
    }

    public void setOrigin(double[] p) {
        // Needs at least three entries; any further entries are ignored.
        origin.set(p[0], p[1], p[2]);
    }

    public void setOriginF(Tuple3f p) {
        origin.set(p);
    }

    public void setOriginFloat(Tuple3f p) {
        origin.set(p);
    }

    public void setCenter(Tuple3d p) {
        origin.set(p);
    }

    public void setPosition(Tuple3d p) {
        origin.set(p);
    }

    /** Sets the origin from a position vector; negated when invert. */
    public void setFromTuple(Vector3dExt position, boolean invert) {
        // With invert set, the origin becomes minus position.
        origin.set(position);
        if (invert) {
            origin.negate();
        }
    }

    public void translate(Tuple3d offset) {
        origin.add(offset);
    }

    /** Sets the extent of the frame in local coordinates; a corner is negated when its flag is set. */
    public void setBounds(Vector3dExt lowerCorner, Vector3dExt upperCorner, boolean invertLower, boolean invertUpper) {
        lower.set(lowerCorner);
        if (invertLower) {
            lower.negate();
        }
        upper.set(upperCorner);
        if (invertUpper) {
            upper.negate();
        }
    }

    /** Sets a symmetric extent of the given half sizes. */
    public void setBoundsFrom(Tuple3f halfSize) {
        // Half size (1,2,3) gives upper (1,2,3) and lower (-1,-2,-3). upper is set first because
        // lower is copied from it.
        upper.set(halfSize);
        lower.set(upper);
        lower.negate();
    }

    /** Re-orthonormalises the axes, keeping the normal. */
    public void normalize() {
        // Keeps the normal's direction, removes any drift of x towards it, and rebuilds y.
        setNormalAndX(new Vector3dExt(zAxis), new Vector3dExt(xAxis));
    }

    /** Reverses the normal; x is reversed too so that the frame stays right-handed. */
    public void flip() {
        // Negating two axes keeps the frame right-handed: (-x) cross y = -z. Negating one axis
        // alone would mirror the frame.
        zAxis.negate();
        xAxis.negate();
    }

    /** Faces the other way: normal and y reversed, x kept. */
    public void invert() {
        // Again two axes are negated, so the frame stays right-handed.
        zAxis.negate();
        yAxis.negate();
    }

    public void commit() {
        // A separate copy, so later edits don't reach it; the snapshot has no committed state of
        // its own.
        committed = new Material2(this);
    }

    public void cancel() {
        if (committed != null) {
            // committed is kept, so repeated cancels return to the same state.
            copyFrom(committed);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // getters

    public Point3dExt getOrigin() {
        // Getters return copies; changing one does not move the frame.
        return new Point3dExt(origin);
    }

    public Point3dExt getPosition() {
        return getOrigin();
    }

    public Point3dExt getResult() {
        return getOrigin();
    }

    public Point3dExt center() {
        return getOrigin();
    }

    public Point3dExt getPlanePoint() {
        return getOrigin();
    }

    public Point3fExt getOriginF() {
        // A float copy, with less precision than the stored doubles.
        return new Point3fExt(origin);
    }

    public Point3fExt origin() {
        return getOriginF();
    }

    public Point3fExt getCenter() {
        return getOriginF();
    }

    public Vector3dExt getNormal() {
        return new Vector3dExt(zAxis);
    }

    public Vector3dExt getPlaneNormal() {
        return getNormal();
    }

    public Vector3dExt getDirection() {
        return getNormal();
    }

    public Vector3dExt getDirectionVector() {
        return getNormal();
    }

    public Vector3dExt getZf() {
        return getNormal();
    }

    public Vector3dExt getNormalVector() {
        return getNormal();
    }

    public Vector3dExt getFirstAxis() {
        return new Vector3dExt(xAxis);
    }

    public Vector3dExt getSecondAxis() {
        return new Vector3dExt(yAxis);
    }

    public Vector3dExt getThirdAxis() {
        return getNormal();
    }

    public Vector3dExt xDir() {
        return getFirstAxis();
    }

    public Vector3dExt yDir() {
        return getSecondAxis();
    }

    public Vector3dExt zDir() {
        return getNormal();
    }

    public Vector3fExt getAxisX() {
        return new Vector3fExt(xAxis);
    }

    public Vector3fExt getAxisY() {
        return new Vector3fExt(yAxis);
    }

    public Vector3fExt getAxisZ() {
        return new Vector3fExt(zAxis);
    }

    public Vector3fExt getAxis() {
        return getAxisZ();
    }

    public Vector3fExt getAxisU() {
        return getAxisX();
    }

    public Vector3fExt getAxisV() {
        return getAxisY();
    }

    public Vector3fExt getXAxis() {
        return getAxisX();
    }

    public Vector3fExt getYAxis() {
        return getAxisY();
    }

    public Vector3fExt getZAxis() {
        return getAxisZ();
    }

    /** A copy of this frame moved to newOrigin, its normal along direction. */
    public Material2 withDirection(Point3dExt newOrigin, Vector3dExt direction) {
        Material2 frame = new Material2(this);
        frame.setOrigin((Tuple3d) newOrigin);
        frame.setOrientation(direction, false);
        return frame;
    }

    /** The frame as text: origin, x, y and z axes, lower and upper bounds, space-separated. */
    public String serialize() {
        StringBuilder text = new StringBuilder();
        // This order is the text format: 18 numbers, namely origin, x, y, z, lower, upper.
        for (org.jogamp.vecmath.Tuple3d t : new org.jogamp.vecmath.Tuple3d[] { origin, xAxis, yAxis, zAxis, lower, upper }) {
            text.append(t.x).append(' ').append(t.y).append(' ').append(t.z).append(' ');
        }
        // trim drops the space left after the last number.
        return text.toString().trim();
    }

    /** Reads a frame written by serialize (the bounds may be left out); false when the text doesn't hold one. */
    public boolean parse(String text) {
        if (text == null) {
            return false;
        }
        // Any run of whitespace separates numbers.
        String[] parts = text.trim().split("\\s+");
        if (parts.length < 12) {
            return false;
        }
        // 12 to 17 numbers are read as 12, keeping the current bounds; beyond 18, the extra
        // numbers are ignored.
        double[] v = new double[parts.length >= 18 ? 18 : 12];
        try {
            for (int i = 0; i < v.length; i++) {
                v[i] = Double.parseDouble(parts[i]);
            }
        } catch (NumberFormatException ex) {
            // All numbers are parsed before any field is set, so a bad number leaves the frame
            // unchanged.
            return false;
        }
        origin.set(v[0], v[1], v[2]);
        xAxis.set(v[3], v[4], v[5]);
        yAxis.set(v[6], v[7], v[8]);
        zAxis.set(v[9], v[10], v[11]);
        // Parsed axes are used as written, without being re-orthonormalised.
        if (v.length == 18) {
            lower.set(v[12], v[13], v[14]);
            upper.set(v[15], v[16], v[17]);
        }
        return true;
    }

    public Vector3fExt xAxis() {
        return getAxisX();
    }

    public Vector3fExt yAxis() {
        return getAxisY();
    }

    public Vector3fExt zAxis() {
        return getAxisZ();
    }

    public Vector3fExt axisA() {
        return getAxisX();
    }

    public Vector3fExt axisB() {
        return getAxisY();
    }

    public Vector3fExt axisC() {
        return getAxisZ();
    }

    /** The viewing direction of a camera frame: minus the normal. */
    public Vector3fExt getViewDirection() {
        // getAxisZ returns a new vector, so negating it does not touch the frame.
        Vector3fExt v = getAxisZ();
        v.negate();
        return v;
    }

    public Vector3fExt getUpDirection() {
        return getAxisY();
    }

    /** Local to world transform: the axes as columns, the origin as translation. */
    public Matrix4dExt toMatrix() {
        Matrix4dExt m = new Matrix4dExt();
        m.setIdentity();
        m.setColumn(0, xAxis.x, xAxis.y, xAxis.z, 0.0);
        m.setColumn(1, yAxis.x, yAxis.y, yAxis.z, 0.0);
        m.setColumn(2, zAxis.x, zAxis.y, zAxis.z, 0.0);
        m.setColumn(3, origin.x, origin.y, origin.z, 1.0);
        return m;
    }

    public Matrix4dExt getMatrix() {
        return toMatrix();
    }

    public Matrix4dExt getTransform() {
        return toMatrix();
    }

    public Matrix4 toTransform() {
        return new Matrix4(toMatrix());
    }

    public Transform build() {
        return new Transform(toMatrix());
    }

    // ---------------------------------------------------------------------------------------------
    // world to local

    public double localX(double x, double y, double z) {
        // The dot product of (p - origin) with the axis. It inverts worldX only while the axes are
        // orthonormal: origin (1,0,0) with default axes maps (3,2,0) to 2.
        return (x - origin.x) * xAxis.x + (y - origin.y) * xAxis.y + (z - origin.z) * xAxis.z;
    }

    public double localY(double x, double y, double z) {
        return (x - origin.x) * yAxis.x + (y - origin.y) * yAxis.y + (z - origin.z) * yAxis.z;
    }

    public double localZ(double x, double y, double z) {
        return (x - origin.x) * zAxis.x + (y - origin.y) * zAxis.y + (z - origin.z) * zAxis.z;
    }

    public double localX(Tuple3 p) {
        return localX(p.getXd(), p.getYd(), p.getZd());
    }

    public double localY(Tuple3 p) {
        return localY(p.getXd(), p.getYd(), p.getZd());
    }

    public double localZ(Tuple3 p) {
        return localZ(p.getXd(), p.getYd(), p.getZd());
    }

    public double localX(double[] p) {
        return localX(p[0], p[1], p[2]);
    }

    public double localY(double[] p) {
        return localY(p[0], p[1], p[2]);
    }

    public double projectU(double[] p) {
        return localX(p);
    }

    public double projectV(double[] p) {
        return localY(p);
    }

    public double toLocalX(double x, double y, double z) {
        return localX(x, y, z);
    }

    public double toLocalY(double x, double y, double z) {
        return localY(x, y, z);
    }

    public double toLocalZ(double x, double y, double z) {
        return localZ(x, y, z);
    }

    public double worldToLocalX(double x, double y, double z) {
        return localX(x, y, z);
    }

    public double worldToLocalY(double x, double y, double z) {
        return localY(x, y, z);
    }

    public double worldToLocalZ(double x, double y, double z) {
        return localZ(x, y, z);
    }

    public double localXOf(Tuple3 p) {
        return localX(p);
    }

    public double localYOf(Tuple3 p) {
        return localY(p);
    }

    public double xCoord(Tuple3 p) {
        return localX(p);
    }

    public double yCoord(Tuple3 p) {
        return localY(p);
    }

    public double sampleX(Tuple3 p) {
        return localX(p);
    }

    public double sampleY(Tuple3 p) {
        return localY(p);
    }

    public double sampleZ(Tuple3 p) {
        return localZ(p);
    }

    /** Distance of the point along the normal, from the origin. */
    public double project(double x, double y, double z) {
        return localZ(x, y, z);
    }

    public double distanceAlongAxis(Tuple3 p) {
        return localZ(p);
    }

    /** Dot product of a direction with the normal. */
    public double dotAxis(double x, double y, double z) {
        // No origin is subtracted: this is for directions, not points.
        return x * zAxis.x + y * zAxis.y + z * zAxis.z;
    }

    public Point3dExt toLocal(double x, double y, double z) {
        return new Point3dExt(localX(x, y, z), localY(x, y, z), localZ(x, y, z));
    }

    public Point3dExt toLocal(Tuple3 p) {
        return toLocal(p.getXd(), p.getYd(), p.getZd());
    }

    public Point3dExt toLocal(double x, double y, double z, Point3dExt out) {
        out.set(localX(x, y, z), localY(x, y, z), localZ(x, y, z));
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // local to world

    public double worldX(double u, double v, double w) {
        // With origin (1,0,0) and default axes, u = 2 gives 3.
        return origin.x + u * xAxis.x + v * yAxis.x + w * zAxis.x;
    }

    public double worldY(double u, double v, double w) {
        return origin.y + u * xAxis.y + v * yAxis.y + w * zAxis.y;
    }

    public double worldZ(double u, double v, double w) {
        return origin.z + u * xAxis.z + v * yAxis.z + w * zAxis.z;
    }

    public Point3dExt toWorld(double u, double v, double w) {
        return new Point3dExt(worldX(u, v, w), worldY(u, v, w), worldZ(u, v, w));
    }

    public Point3dExt toWorld(double u, double v, double w, Point3dExt out) {
        out.set(worldX(u, v, w), worldY(u, v, w), worldZ(u, v, w));
        return out;
    }

    public Point3dExt toGlobal(double u, double v, double w) {
        return toWorld(u, v, w);
    }

    public Point3dExt pointAt(double u, double v, double w) {
        return toWorld(u, v, w);
    }

    public Point3dExt planePoint(double u, double v, double w) {
        return toWorld(u, v, w);
    }

    public Point3dExt pointAtOffset(double u, double v, double w) {
        return toWorld(u, v, w);
    }

    public Point3fExt toWorldPoint(float u, float v, float w) {
        // The float arguments are widened for the sum, and the result is narrowed back to float.
        return new Point3fExt(toWorld(u, v, w));
    }

    public Vector3dExt toWorldVector(double u, double v, double w) {
        // No origin term: this maps vectors, not points.
        return new Vector3dExt(u * xAxis.x + v * yAxis.x + w * zAxis.x,
                u * xAxis.y + v * yAxis.y + w * zAxis.y,
                u * xAxis.z + v * yAxis.z + w * zAxis.z);
    }

    public Vector3dExt mapVector(double u, double v, double w) {
        return toWorldVector(u, v, w);
    }

    public Vector3dExt vector(double u, double v, double w) {
        return toWorldVector(u, v, w);
    }

    /** The distance from the frame's plane (through its origin, across its normal) to the point, positive in front. */
    public double signedDistance(double x, double y, double z) {
        Point3dExt o = getOrigin();
        Vector3dExt n = getNormal();
        // Same value as localZ, computed on copies of the origin and normal.
        return (x - o.x) * n.x + (y - o.y) * n.y + (z - o.z) * n.z;
    }

    /**
     * The corners of the rectangle of width by height centred on the frame point (u, v, w), along the frame's first
     * and second axes, in world coordinates, going round from the corner at (-width/2, -height/2).
     */
    public java.util.List<geometry.Point3fExt> sampleRing(double u, double v, double w, double width, double height) {
        double a = 0.5 * width;
        double b = 0.5 * height;
        java.util.List<geometry.Point3fExt> corners = new java.util.ArrayList<>(4);
        // Width 2 and height 4 at (0,0,0) give local corners (-1,-2), (1,-2), (1,2), (-1,2),
        // counter-clockwise around the normal.
        corners.add(new geometry.Point3fExt(pointAt(u - a, v - b, w)));
        corners.add(new geometry.Point3fExt(pointAt(u + a, v - b, w)));
        corners.add(new geometry.Point3fExt(pointAt(u + a, v + b, w)));
        corners.add(new geometry.Point3fExt(pointAt(u - a, v + b, w)));
        return corners;
    }

    /**
     * Where the ray from origin along direction meets the rectangle of width by height centred on the frame point,
     * along the frame's first and second axes; null on a miss or behind the origin. The hit carries the frame's
     * normal turned towards the ray's origin. A rectangle is met once at most, so both ends give the same hit.
     */
    public LineState intersect(Point3dExt origin, Vector3dExt direction, boolean both, double width, float height) {
        // Here origin is the ray's start, which hides the field; toLocal still uses the frame's
        // origin.
        Point3dExt o = toLocal(origin.x, origin.y, origin.z);
        Point3dExt tip = toLocal(origin.x + direction.x, origin.y + direction.y, origin.z + direction.z);
        // A ray parallel to the plane never meets it.
        double dz = tip.z - o.z;
        if (dz == 0.0) {
            return null;
        }
        // Solves o.z + t * dz = 0. The local map is affine, so the same t is valid on the world
        // ray.
        double t = -o.z / dz;
        // A hit exactly at the ray's start (t = 0) counts.
        if (t < 0.0) {
            return null;
        }
        double u = o.x + t * (tip.x - o.x);
        double v = o.y + t * (tip.y - o.y);
        // The rectangle edges are inclusive, and the sign of height is ignored.
        if (Math.abs(u) > 0.5 * width || Math.abs(v) > 0.5 * Math.abs(height)) {
            return null;
        }
        ColoredVertex hit = new ColoredVertex(new Point3dExt(origin.x + t * direction.x, origin.y + t * direction.y,
                origin.z + t * direction.z), 0);
        Vector3dExt n = getNormal();
        // Turns the normal to face against the ray.
        if (n.dot(direction) > 0) {
            n.negate();
        }
        hit.setNormal(VectorRounding.round(n.x, n.y, n.z, 10));
        return hit;
    }
}
