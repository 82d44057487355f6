/*
 * Integer 2D point that extends vecmath's Point2i with only a no-arg constructor, a
 * copy-from-Tuple2i constructor and an x, y constructor.
 */
package geometry;

import org.jogamp.vecmath.Point2i;
import org.jogamp.vecmath.Tuple2i;

public class Point2iExt extends Point2i {

    private static final long serialVersionUID = 4469780208523615992L;

    public Point2iExt() {}

    public Point2iExt(final Tuple2i p) {
        super(p);
    }

    public Point2iExt(final int x, final int y) {
        super(x, y);
    }

}
