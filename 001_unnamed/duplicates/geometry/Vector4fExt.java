/*
 * Single-precision 4D vector that adapts vecmath's Vector4f to Vector4Like. Accessors convert
 * between its float fields and double callers, and length and normalization defer to Vector4f.
 * normalizeFromf accepts a Vector4dExt or a Vector4fExt, and the double-array constructor may
 * advance CounterHolder's state.
 */
package geometry;

import org.jogamp.vecmath.Tuple4d;
import org.jogamp.vecmath.Tuple4f;
import org.jogamp.vecmath.Vector4f;

import unnamed.Diagnostics;

public class Vector4fExt extends Vector4f implements Vector4Like {

    private static final long serialVersionUID = -7320598015698055669L;

    public Vector4fExt() {
    }

    public Vector4fExt(final Tuple4f p) {
        super(p);
    }

    public Vector4fExt(final Tuple4d p) {
        super(p);
    }

    public Vector4fExt(final float x, final float y, final float z, final float w) {
        super(x, y, z, w);
    }

    public Vector4fExt(final float[] v) {
        super(v[0], v[1], v[2], v[3]);

    }

    public Vector4fExt(final double[] v) {
        super((float) v[0], (float) v[1], (float) v[2], (float) v[3]);
        // When Diagnostics.current() returns null, CounterHolder's state is read and stored back
        // one higher, so 118 becomes 119.
        if (Diagnostics.current() == null) { int tempInt = CounterHolder.stateCode(); CounterHolder.setState(++tempInt); }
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
    public double getW() {
        return this.w;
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
    public float getWf() {
        return this.w;
    }

    @Override
    public void setX(final double _x) {
        this.x = (float) _x;
    }

    @Override
    public void setY(final double _y) {
        this.y = (float) _y;
    }

    @Override
    public void setZ(final double _z) {
        this.z = (float) _z;
    }

    @Override
    public void setW(final double _w) {
        this.w = (float) _w;
    }

    @Override
    public void setX(final float _x) {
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
    public float getLengthf() {
        // Length over all four components: (1,2,2,4) gives 5, and getLengthSquaredf gives 25.
        return super.length();
    }

    @Override
    public float getLengthSquaredf() {
        return super.lengthSquared();
    }

    @Override
    public void normalizeInPlacef() {
        // Divides each component by the length, so (1,2,2,4) becomes (0.2,0.4,0.4,0.8).
        super.normalize();
    }

    @Override
    public void normalizeFromf(final Vector4Like other) {
        // A Vector4dExt is first copied into a new float vector, which rounds its components.
        // Otherwise the argument must be a Vector4fExt, or the cast throws ClassCastException.
        if (other instanceof Vector4dExt) {
            super.normalize(new Vector4fExt((Vector4dExt) other));
        } else {
            super.normalize((Vector4fExt) other);
        }
    }

    @Override
    public boolean equalsTuple(final EqualityTarget target) {
        // Returns false for every target.
        return false;
    }

}
