package unnamed;

import java.awt.geom.Point2D;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;

import geometry.Point22;

/**
 * Screen or image position in double precision, used by the panels and overlays for mouse and
 * drawing coordinates.
 */
public class Point2 extends Point22 {

    /**
     * A fixed serial version keeps serialized points readable while the fields stay the same.
     */
    private static final long serialVersionUID = 5702262932370381727L;

    public Point2() {}

    public Point2(final Tuple2d p) {
        super(p);
    }

    public Point2(final Tuple2f p) {
        super(p);
    }

    public Point2(final double x, final double y) {
        super(x, y);
    }

    /**
     * Takes x and y from any AWT point, such as a mouse position.
     */
    public Point2(final Point2D p) {
        super(p);
    }
}
