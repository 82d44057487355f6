package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * A point the camera navigates to, with double storage.
 */
public class NavPoint3d extends Point3dExt {
    private static final long serialVersionUID = -2375193486105522783L;

    /**
     * Every constructor only hands its arguments to Point3dExt; this class adds no state.
     */
    public NavPoint3d() {
    }

    public NavPoint3d(final Tuple3d t) {
        super(t);
    }

    /**
     * The float coordinates are widened to double.
     */
    public NavPoint3d(final Tuple3f t) {
        super(t);
    }

    public NavPoint3d(final double x, final double y, final double z) {
        super(x, y, z);
    }
}
