package geometry;

import org.jogamp.vecmath.Matrix3f;

/**
 * 3x3 matrix with double storage, for rotations and axis frames.
 */
public class Matrix3d extends org.jogamp.vecmath.Matrix3d {
    private static final long serialVersionUID = -6419853026152716393L;

    /** The zero matrix. */
    public Matrix3d() {
    }

    public Matrix3d(final org.jogamp.vecmath.Matrix3d m) {
        super(m);
    }

    /**
     * The float entries are widened to double.
     */
    public Matrix3d(final Matrix3f m) {
        super(m);
    }

    /**
     * @param m row-major entries, 9 of them
     */
    public Matrix3d(final double[] m) {
        // Reads nine entries row by row: m[0..2] fill the first row and m[3..5] the second. A
        // shorter array throws.
        super(m);
    }

    public Matrix3d(final double m00, final double m01, final double m02, final double m10, final double m11,
            final double m12, final double m20, final double m21, final double m22) {
        // Arguments go in row order, so m02 is the first row, third column.
        super(m00, m01, m02, m10, m11, m12, m20, m21, m22);
    }
}
