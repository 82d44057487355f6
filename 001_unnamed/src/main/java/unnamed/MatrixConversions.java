package unnamed;

import geometry.Transform;
import geometry.Vector3Ext;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix3f;

/**
 * Conversions between rotation matrices, their axis columns and the rotation part of transforms.
 */
public final class MatrixConversions {

    private MatrixConversions() {
    }

    /** @return column 0, 1 or 2 of the matrix: the image of the X, Y or Z axis */
    public static Vector3Ext columnVector(int column, Matrix3d matrix) {
        // Matrix3d.getColumn accepts only 0 to 2.
        Vector3Ext v = new Vector3Ext();
        matrix.getColumn(column, v);
        return v;
    }

    /** Sets the rotation part of the transform to the matrix, keeping its translation. */
    public static void writeRotation(Transform transform, Matrix3d rotation) {
        // Stored in float precision, so reading it back with readRotation gives rounded values.
        // Any scale in the matrix is written too.
        transform.setRotationScale(new Matrix3f(rotation));
    }

    /** Sets the matrix to the rotation part of the transform. */
    public static void readRotation(Matrix3d rotation, Transform transform) {
        Matrix3f m = new Matrix3f();
        // The values come out of the transform as floats and are widened to doubles.
        transform.getRotationScale(m);
        rotation.set(m);
    }
}
