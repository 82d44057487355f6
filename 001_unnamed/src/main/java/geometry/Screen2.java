package geometry;

import org.jogamp.vecmath.Point2i;

/**
 * A point on the screen, in pixels.
 */
public class Screen2 extends Point2i {

    private static final long serialVersionUID = 1L;

    /**
     * The point (0, 0) until set.
     */
    public Screen2() {
    }

    public Screen2(final int x, final int y) {
        super(x, y);
    }
}
