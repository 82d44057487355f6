package geometry;

import org.jogamp.vecmath.Point3i;
import org.jogamp.vecmath.Tuple3i;

/**
 * Integer 3D index of a grid cell that adds only constructors to Point3i.
 */
public class GridIndex extends Point3i {

    /**
     * Changing this serial version makes previously serialised indices unreadable.
     */
    private static final long serialVersionUID = -6245360783166436981L;

    /**
     * Starts at 0, 0, 0, as Point3i does.
     */
    public GridIndex() {}

    public GridIndex(final Tuple3i t) {
        super(t);
    }

    public GridIndex(final int x, final int y, final int z) {
        super(x, y, z);
    }

}
