package geometry;

import org.jogamp.vecmath.Matrix4f;

/**
 * 4x4 transform matrix with double storage.
 */
public class Matrix4d extends org.jogamp.vecmath.Matrix4d {
    private static final long serialVersionUID = 5036714850128417316L;

    /** The zero matrix. */
    public Matrix4d() {
    }

    public Matrix4d(final org.jogamp.vecmath.Matrix4d m) {
        super(m);
    }

    /**
     * The float entries are widened to double.
     */
    public Matrix4d(final Matrix4f m) {
        super(m);
    }

    /**
     * @param m row-major entries, 16 of them
     */
    public Matrix4d(final double[] m) {
        // m[0] to m[3] form the first row; in an affine matrix m[3], m[7] and m[11] hold the
        // translation.
        super(m);
    }
}
