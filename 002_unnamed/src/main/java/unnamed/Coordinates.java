package unnamed;

import geometry.Matrix4dExt;
import geometry.Transform;

import org.jogamp.vecmath.Matrix4d;

/**
 * Coordinate types that the managers pass around while objects are moved: a placement matrix and
 * an item that buffers a matrix as the target of a move.
 */
public final class Coordinates {

    private Coordinates() {
    }

    /** A copy of the world point in the local coordinates of the material; null for no point, a copy for no material. */
    public static geometry.Point3dExt toLocal(geometry.Point3dExt world, Material3 material) {
        if (world == null) {
            return null;
        }
        geometry.Point3dExt local = new geometry.Point3dExt(world);
        if (material != null) {
            material.toWorld(local, true);
        }
        return local;
    }

    /** A placement matrix (local to world), copied from the matrix it is made from. */
    public static class Matrix4 extends Matrix4dExt {

        public Matrix4() {
            // The no-argument form starts as the identity, not the zero matrix.
            setIdentity();
        }

        public Matrix4(Matrix4d m) {
            set(m);
        }
    }

    /**
     * A stand-in item that holds a matrix as its transform: the target a bound node moves to while
     * its owner is dragged, applied to the node when the move ends.
     */
    public static class MatrixBuffer extends Item5 {

        private final Matrix4 matrix;

        public MatrixBuffer(Matrix4d matrix) {
            // The matrix is copied twice: once into the buffer and once into the item's transform.
            this.matrix = new Matrix4(matrix);
            setTransform(new Transform(matrix));
        }

        /** The buffered matrix (a copy). */
        public Matrix4 getBufferedMatrix() {
            // A fresh copy each call, so callers can't change the buffered matrix through the
            // result.
            return new Matrix4(matrix);
        }
    }
}
