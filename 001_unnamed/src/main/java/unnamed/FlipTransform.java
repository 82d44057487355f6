package unnamed;

import geometry.Matrix4dExt;

/**
 * The mirror transform of flipped designs: x is negated, y and z are kept.
 */
public final class FlipTransform {

    private FlipTransform() {
    }

    /** a new mirror matrix (diagonal -1, 1, 1, 1) */
    public static Matrix4dExt getMatrix() {
        Matrix4dExt matrix = new Matrix4dExt();
        matrix.setIdentity();
        // Only m00 changes from identity, so the determinant is -1: orientation flips and lengths
        // are kept.
        matrix.m00 = -1.0;
        return matrix;
    }
}
