package unnamed;

import java.awt.geom.Path2D;

/**
 * The marker a task row is drawn with when it is a milestone (it has no task id): a diamond filling a box of the
 * given width and height, its top-left corner at the origin.
 */
class MarkerShape extends Path2D.Double {
    private static final long serialVersionUID = 1L;

    /** The row the marker stands for. */
    final RootNode2 owner;

    MarkerShape(RootNode2 owner, double width, double height) {
        this.owner = owner;
        // Corners go top, right, bottom, left. A 10x6 box gives (5,0), (10,3), (5,6), (0,3).
        moveTo(0.5 * width, 0.0);
        lineTo(width, 0.5 * height);
        lineTo(0.5 * width, height);
        lineTo(0.0, 0.5 * height);
        closePath();
    }
}
