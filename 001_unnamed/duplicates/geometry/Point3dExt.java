/*
 * Double-precision 3D point that adapts vecmath's Point3d to the Point2 interface. Getters and
 * setters convert between its double fields and float callers. The distance, projection and
 * equality methods convert the argument with asPoint3d or asPoint4d, then defer to the inherited
 * Point3d operation.
 */
package geometry;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class Point3dExt extends Point3d implements Point2 {

    private static final long serialVersionUID = 8477053594922208600L;

    public Point3dExt() {
    }

    public Point3dExt(final Tuple3d t1) {
        super(t1);
    }

    public Point3dExt(final Tuple3f t1) {
        super(t1);
    }

    public Point3dExt(final double x, final double y, final double z) {
        super(x, y, z);
    }

    public Point3dExt(final double[] p) {
        super(p);
    }

    /**
     * Takes the first three entries and widens them to double; an array shorter than three throws
     * ArrayIndexOutOfBoundsException.
     */
    public Point3dExt(final float[] p) {
        super(p[0], p[1], p[2]);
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
        return (float) this.x;
    }

    @Override
    public float getYf() {
        return (float) this.y;
    }

    @Override
    public float getZf() {
        return (float) this.z;
    }

    @Override
    public void setX(final double v) {
        this.x = v;
    }

    @Override
    public void setY(final double v) {
        this.y = v;
    }

    @Override
    public void setZ(final double v) {
        this.z = v;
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
     * Euclidean distance. With this point at (0,0,0) and the other at (1,2,2) it gives 3, while
     * distanceL1To gives 5, distanceLinfTo gives 2 and distanceSquaredTo gives 9.
     */
    @Override
    public double distanceTo(final Point2 other) {
        return super.distance(other.asPoint3d());
    }

    @Override
    public double distanceL1To(final Point2 other) {
        return super.distanceL1(other.asPoint3d());
    }

    @Override
    public double distanceLinfTo(final Point2 other) {
        return super.distanceLinf(other.asPoint3d());
    }

    @Override
    public double distanceSquaredTo(final Point2 other) {
        return super.distanceSquared(other.asPoint3d());
    }

    /**
     * Overwrites this point with the other's x, y and z divided by its w, so (2,4,6,2) becomes
     * (1,2,3).
     */
    @Override
    public void projectOnto(final Tuple4Provider other) {
        super.project(other.asPoint4d());
    }

    @Override
    public boolean equalsTuple(final EqualityTarget target) {
        // The tolerance is 1e-20 per component, far below the spacing of doubles near 1 (about
        // 1e-16), so components of that size must be identical to match.
        return this.epsilonEquals(target.asPoint3d(), 1e-20);
    }

    public static Point3dExt copyOf(final Point2 other) {
        return other == null ? null : new Point3dExt(other.getX(), other.getY(), other.getZ());
    }

    public static void setValue(int value) {
        Point3dExt.value = value;
    }

    public static int getValue() {
        return value;
    }

    public static int checkValue() {
        if (getValue() != 0) { return 0; } else {return 116;}
    }

    static {
        // At class load the value is still 0, so this branch is skipped and the value stays 0.
        if (getValue() != 0) { setValue(73); }
    }

    private static int value;

}
