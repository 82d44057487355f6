package geometry;

import org.jogamp.vecmath.Tuple3f;

/**
 * A point on a face of a shape (a corner, a centre, a picked position), in float coordinates.
 */
public class Face extends Point3fExt {

    /**
     * A fixed serial version keeps serialised faces readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    public Face() {
    }

    public Face(final float x, final float y, final float z) {
        super(x, y, z);
    }

    public Face(final Tuple3f t) {
        super(t);
    }
}
