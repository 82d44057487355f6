/*
 * Double-precision 4D vector that adapts vecmath's Vector4d to Vector4Like. Float getters narrow,
 * float setters widen, and length and normalization defer to Vector4d.
 */
package geometry;

import org.jogamp.vecmath.Tuple4d;
import org.jogamp.vecmath.Tuple4f;
import org.jogamp.vecmath.Vector4d;

public class Vector4dExt extends Vector4d implements Vector4Like {

    private static final long serialVersionUID = 6612732478829683039L;

    public Vector4dExt() {
    }

    public Vector4dExt(final Tuple4f p) {
        super(p);
    }

    public Vector4dExt(final Tuple4d p) {
        super(p);
    }

    public Vector4dExt(final double x, final double y, final double z, final double w) {
        super(x, y, z, w);
    }

    public Vector4dExt(final float[] v) {
        // Widens the first four entries; an array shorter than four throws
        // ArrayIndexOutOfBoundsException.
        super(v[0], v[1], v[2], v[3]);

    }

    public Vector4dExt(final double[] v) {
        super(v[0], v[1], v[2], v[3]);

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
    public float getWf() {
        return (float) this.w;
    }

    @Override
    public void setX(final float _x) {
        // The widening is exact, but the stored value carries only float precision.
        this.x = _x;
    }

    @Override
    public void setY(final float _y) {
        this.y = _y;
    }

    @Override
    public void setZ(final float _z) {
        this.z = _z;
    }

    @Override
    public void setW(final float _w) {
        this.w = _w;
    }

    @Override
    public double getLength() {
        // For example, (1,2,2,4) gives 5, and getLengthSquared gives 25.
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
    public void normalizeFrom(final Vector4Like other) {
        // A Vector4fExt is widened into a new double vector. Any other argument must be a
        // Vector4dExt, or the cast throws ClassCastException.
        if (other instanceof Vector4fExt) {
            super.normalize(new Vector4dExt((Vector4fExt) other));
        } else {
            super.normalize((Vector4dExt) other);
        }
    }

    @Override
    public boolean equalsTuple(final EqualityTarget target) {
        // Returns false for every target, including this vector itself.
        return false;
    }

}
