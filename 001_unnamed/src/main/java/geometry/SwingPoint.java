/*
 * A float 3D point built from floats or from float or double tuples. A double tuple is narrowed to
 * float by the vecmath copy.
 */
package geometry;

import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * A float 3D point, the origin unless given.
 */
public class SwingPoint extends Point3f {

    private static final long serialVersionUID = 1L;

    public SwingPoint() {
    }

    public SwingPoint(final float x, final float y, final float z) {
        super(x, y, z);
    }

    public SwingPoint(final Tuple3f t1) {
        super(t1);
    }

    public SwingPoint(final Tuple3d t1) {
        super(t1);
    }
}
