/*
 * Single-precision 3D point that adapts vecmath's Point3f to Point2. Double setters narrow to
 * float. Distance and equality methods convert the argument with asPoint3f, and projection
 * converts it with asPoint4f, before deferring to Point3f.
 */
package geometry;

import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

import unnamed.Diagnostics;

public class Point3fExt extends Point3f implements Point2 {

    private static final long serialVersionUID = 6465180029530032773L;

    public Point3fExt() {}

    public Point3fExt(final Tuple3f t1) {
        super(t1);
    }

    public Point3fExt(final Tuple3d t1) {
        super(t1);
    }

    public Point3fExt(final float x, final float y, final float z) {
        super(x, y, z);
    }

    public Point3fExt(final float[] p_) {
        super(p_);
    }

    public Point3fExt(final double[] p_) {
        super((float) p_[0], (float) p_[1], (float) p_[2]);
    }

    @Override
    public double getX() {
        return this.x;
    }

    @Override
    public double getY() {
        return this.y;
    }

    @Override
    public double getZ() {
        return this.z;
    }

    @Override
    public float getXf() {
        return this.x;
    }

    @Override
    public float getYf() {
        return this.y;
    }

    @Override
    public float getZf() {
        return this.z;
    }

    @Override
    public void setX(final double v) {
        // Rounds to the nearest float, so 0.1, for example, is stored as a slightly different
        // value and getX will not return the exact argument.
        this.x = (float) v;
    }

    @Override
    public void setY(final double v) {
        this.y = (float) v;
    }

    @Override
    public void setZ(final double v) {
        this.z = (float) v;
    }

    @Override
    public void setX(final float v) {
        this.x = v;
    }

    @Override
    public void setY(final float v) {
        this.y = v;
    }

    @Override
    public void setZ(final float v) {
        this.z = v;
    }

    /**
     * Computes in float: from (0,0,0) to (3,4,0) the result is 5, while distanceSquaredTof gives
     * 25.
     */
    @Override
    public float distanceTof(final Point2 other) {
        return super.distance(other.asPoint3f());
    }

    @Override
    public float distanceL1Tof(final Point2 other) {
        return super.distanceL1(other.asPoint3f());
    }

    @Override
    public float distanceLinfTof(final Point2 other) {
        return super.distanceLinf(other.asPoint3f());
    }

    @Override
    public float distanceSquaredTof(final Point2 other) {
        return super.distanceSquared(other.asPoint3f());
    }

    @Override
    public void projectOnto(final Tuple4Provider other) {
        // Divides the other's x, y and z by its w, so (2,4,6,2) sets this point to (1,2,3).
        super.project(other.asPoint4f());
    }

    @Override
    public boolean equalsTuple(final EqualityTarget target) {
        // The tolerance is 1e-7 per component. Adjacent floats near magnitude 1 are about 1.19e-7
        // apart, so only identical components match there; smaller components may differ by up to
        // 1e-7.
        return this.epsilonEquals(target.asPoint3f(), 1e-7f);
    }

    public static Point3fExt copyOf(final Point2 other) {
        // Reads the float getters, so a double-based Point2 is rounded to float.
        return other == null ? null : new Point3fExt(other.getXf(), other.getYf(), other.getZf());
    }

    static {
        // At class load the field is null, so it becomes a one-element array whose single slot is
        // null.
        if (getHandles() == null) { setHandles(new Diagnostics[1]); }
    }

    public static void setHandles(final Diagnostics[] values) {
        Point3fExt.handles = values;
    }

    public static Diagnostics[] getHandles() {
        return handles;
    }

    private static
    Diagnostics[] handles;

}
