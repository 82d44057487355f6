package geometry;

import org.jogamp.vecmath.Tuple4i;

/**
 * Four integers describing a pixel rectangle (two corners, or a corner and a size, as the user of
 * the rectangle defines them).
 */
public class IntRect extends Tuple4i {

    private static final long serialVersionUID = 1L;

    /**
     * The arguments are stored in order as Tuple4i's x, y, z and w.
     */
    public IntRect(final int x, final int y, final int z, final int w) {
        super(x, y, z, w);
    }
}
