package geometry;

import org.jogamp.vecmath.Matrix3d;

/**
 * 3x3 matrix with float storage, for rotations and axis frames.
 */
public class Matrix3f extends org.jogamp.vecmath.Matrix3f {
    private static final long serialVersionUID = 7265421950184328736L;

    /** The zero matrix. */
    public Matrix3f() {
    }

    public Matrix3f(final org.jogamp.vecmath.Matrix3f m) {
        super(m);
    }

    /**
     * The double entries are narrowed to float.
     */
    public Matrix3f(final Matrix3d m) {
        // Each double entry is cast to float, so precision beyond float is lost.
        super(m);
    }

    /**
     * @param m row-major entries, 9 of them
     */
    public Matrix3f(final float[] m) {
        // The array is read in row order: m[0] to m[2] form the first row, m[3] the start of the
        // second.
        super(m);
    }

    public Matrix3f(final float m00, final float m01, final float m02, final float m10, final float m11,
            final float m12, final float m20, final float m21, final float m22) {
        super(m00, m01, m02, m10, m11, m12, m20, m21, m22);
    }
}
