package geometry;

import org.jogamp.vecmath.Matrix3d;

/**
 * A 2D affine transform in homogeneous coordinates: the 3x3 matrix whose upper 2x2 part rotates
 * and scales and whose third column (m02, m12) translates. A new one is the identity.
 */
public class AffineTransform2D extends Matrix3d {

    private static final long serialVersionUID = 1L;

    public AffineTransform2D() {
        // vecmath's no-argument constructor leaves the zero matrix; the identity makes a new
        // transform leave points unchanged.
        setIdentity();
    }

    public AffineTransform2D(Matrix3d m) {
        super(m);
    }
}
