package geometry;

import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.Vector3d;

/**
 * 4x4 transform matrix with double storage.
 */
public class Matrix4 extends Matrix4d {
    private static final long serialVersionUID = 2941379213657421861L;

    /** The zero matrix. */
    public Matrix4() {
    }

    public Matrix4(final Matrix4d m) {
        super(m);
    }

    /**
     * The float entries are widened to double.
     */
    public Matrix4(final Matrix4f m) {
        super(m);
    }

    /**
     * @param m row-major entries, 16 of them
     */
    public Matrix4(final double[] m) {
        // Reads the first 16 entries, row by row; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        super(m);
    }

    /**
     * A rotation, translation and uniform scale.
     */
    public Matrix4(final Matrix3d rotation, final Vector3d translation, final double scale) {
        // The upper 3x3 becomes the rotation times the scale and the last column the translation.
        super(rotation, translation, scale);
    }

    /** The matrix of a Java 3D transform. */
    public Matrix4(final Transform3D transform) {
        // Starts as the zero matrix, then takes the transform's 16 entries.
        transform.get(this);
    }

    /** @return the matrix as a Java 3D transform */
    public Transform3D toTransform3D() {
        return new Transform3D(this);
    }
}
