/*
 * A double 3D vector built from components or tuples. A float tuple is widened to double, which
 * keeps its values exactly.
 */
package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;

/**
 * Double 3D vector.
 */
public class Vector3 extends Vector3d {

    private static final long serialVersionUID = 1L;

    public Vector3() {
    }

    public Vector3(final double x, final double y, final double z) {
        super(x, y, z);
    }

    public Vector3(final Tuple3d t1) {
        super(t1);
    }

    public Vector3(final Tuple3f t1) {
        super(t1);
    }
}
