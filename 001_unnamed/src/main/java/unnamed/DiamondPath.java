/*
 * Diamond through the edge midpoints of a w by h box: w 10, h 6 gives (0,3), (5,0), (10,3), (5,6).
 */
package unnamed;

import java.awt.geom.Path2D;

public class DiamondPath extends Path2D.Double {
  final ChartOrderItem owner;
  public DiamondPath(ChartOrderItem item, double w, double h) {
    owner = item;
    moveTo(0, h/2);
    lineTo(w/2, 0);
    lineTo(w, h/2);
    lineTo(w/2, h);
    closePath();
  }

}
