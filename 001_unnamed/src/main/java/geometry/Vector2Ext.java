/*
 * Double-precision 2D vector that adapts vecmath's Vector2d to Vector2Like. Its float accessors,
 * length and normalization defer to Vector2d, and normalizeTo rescales the vector to a chosen
 * length.
 */
package geometry;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Vector2d;

public class Vector2Ext extends Vector2d implements Vector2Like {

    private static final long serialVersionUID = -5235292775665234315L;

    public Vector2Ext() {}

    public Vector2Ext(final Tuple2d p) {
        super(p);
    }

    public Vector2Ext(final Tuple2f p) {
        super(p);
    }

    public Vector2Ext(final double x, final double y) {
        super(x, y);
    }

    public Vector2Ext(final double[] v) {
        super(v);
    }

    public Vector2Ext(final float[] v) {
        // Widens the first two entries; an array shorter than two throws
        // ArrayIndexOutOfBoundsException.
        super(v[0], v[1]);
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
    public void setX(final float v) {
        this.x = v;
    }

    @Override
    public void setY(final float v) {
        this.y = v;
    }

    @Override
    public double getLength() {
        return super.length();
    }

    @Override
    public double getLengthSquared() {
        return super.lengthSquared();
    }

    @Override
    public void normalizeInPlace() {
        super.normalize();
    }

    @Override
    public void normalizeFrom(final Vector2Like other) {
        // A Rotation2f is wrapped in a new Vector2Ext first. Any other argument must be a
        // Vector2Ext, or the cast throws ClassCastException.
        if (other instanceof Rotation2f) {
            super.normalize(new Vector2Ext(((Rotation2f) other)));
        } else {
            super.normalize((Vector2Ext) other);
        }
    }

    public static Vector2Ext copyOf(final Vector2Like other) {
        return other == null ? null : new Vector2Ext(other.getX(), other.getY());
    }

    /**
     * Scales the vector to the given length keeping its direction; returns false (and leaves the vector as it is)
     * when it has no direction, i.e. zero length.
     */
    public boolean normalizeTo(final double length) {
        // For example, (3,4) has length 5, so normalizeTo(10) scales by 10/5 = 2 and gives (6,8).
        final double current = super.length();
        // A zero length would mean dividing by zero, and a NaN length means a NaN component, so
        // both cases leave the vector unchanged.
        if (current == 0.0 || Double.isNaN(current)) {
            return false;
        }
        super.scale(length / current);
        return true;
    }
}
