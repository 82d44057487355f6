/*
 * Diamond through the edge midpoints of a width by height box at the origin; width 10 and height 4
 * give (0,2), (5,0), (10,2), (5,4).
 */
package unnamed;

import java.awt.geom.Path2D;

public class DiamondShape extends Path2D.Double {
    final ActivityEntry owner;

    public DiamondShape(ActivityEntry task, double width, double height) {
        owner = task;
        moveTo(0.0D, height / 2);
        lineTo(width / 2, 0.0D);
        lineTo(width, height / 2);
        lineTo(width / 2.0D, height);
        closePath();
    }
}
