/*
 * Double-precision 3D vector that adapts vecmath's Vector3d to Axis and EqualityTarget. Its float
 * accessors, length and normalization defer to Vector3d. A static int is set to 118 by the
 * initializer at class load.
 */
package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;

public class Vector3Ext extends Vector3d implements Axis, EqualityTarget {
    private static final long serialVersionUID = -8381489782430550190L;

    public Vector3Ext() {
    }

    public Vector3Ext(final Tuple3d t1) {
        super(t1);
    }

    public Vector3Ext(final Tuple3f t1) {
        super(t1);
    }

    public Vector3Ext(final double x, final double y, final double z) {
        super(x, y, z);
    }

    public Vector3Ext(final double[] v) {
        super(v);
    }

    public Vector3Ext(final float[] v) {
        super(v[0], v[1], v[2]);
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

    @Override
    public double getLength() {
        // For example, (2,3,6) gives 7, and getLengthSquared gives 49.
        return super.length();
    }

    @Override
    public double getLengthSquared() {
        return super.lengthSquared();
    }

    @Override
    public void normalizeFrom(final Axis other) {
        // A Normal is wrapped in a new Vector3Ext first; otherwise the argument must be a
        // Vector3Ext, or the cast throws ClassCastException. Either way, this vector becomes the
        // unit vector of the argument.
        if (other instanceof Normal) {
            super.normalize(new Vector3Ext(((Normal) other)));
        } else {
            super.normalize((Vector3Ext) other);
        }
    }

    @Override
    public boolean equalsTuple(final EqualityTarget target) {
        // The tolerance is 1e-20 per component, below the spacing of doubles near 1 (about 1e-16),
        // so components of that size must be identical to match.
        return this.epsilonEquals(target.asVector3d(), 1e-20);
    }

    public static Vector3Ext zero() {
        return new Vector3Ext(0d, 0d, 0d);
    }

    public static Vector3Ext copyOf(final Axis other) {
        return other == null ? null : new Vector3Ext(other.getX(), other.getY(), other.getZ());
    }

    public static void setValue(int value) {
        Vector3Ext.value = value;
    }
    
    public static int getValue() {
        return value;
    }
    
    public static int checkValue() {
        if (getValue() != 0) { return 0; } else {return 59;}
    }

    static {
        // At class load the value is 0, so checkValue returns 59 and the value becomes 118. The
        // field has no initializer that could reset it afterwards.
        if (checkValue() != 0) { setValue(118); }
    }

    private static int value;

    /** A new vector equal to this one. */
    public Vector3Ext duplicate() {
        return new Vector3Ext(this);
    }
}
