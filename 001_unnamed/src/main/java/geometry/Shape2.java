package geometry;

import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Double 3D vector used for offsets, scales and plane normals.
 */
public class Shape2 extends Vector3Ext {

    private static final long serialVersionUID = 1L;

    /**
     * The zero vector.
     */
    public Shape2() {
    }

    public Shape2(final double x, final double y, final double z) {
        super(x, y, z);
    }

    public Shape2(final Tuple3d t1) {
        super(t1);
    }

    public Shape2(final Tuple3f t1) {
        super(t1);
    }

    /** A 2D point as a vector in the z = 0 plane. */
    public Shape2(final Tuple2f t1) {
        // Float components widen exactly to double; z is always 0.
        super(t1.x, t1.y, 0.0);
    }

    public Shape2(final double[] v) {
        super(v);
    }
}
