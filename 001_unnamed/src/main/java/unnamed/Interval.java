package unnamed;

import java.awt.Point;

/**
 * An end point of a drawn interval (a timeline mark), in component pixels.
 */
public class Interval extends Point {

    private static final long serialVersionUID = 1L;

    /**
     * Coordinates are component pixels, held as the Point's x and y.
     */
    public Interval(int x, int y) {
        super(x, y);
    }
}
