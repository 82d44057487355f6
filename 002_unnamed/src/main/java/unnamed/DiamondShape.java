package unnamed;

import java.awt.geom.Path2D;

public class DiamondShape extends Path2D.Double {
    final ActivityEntry owner;

    public DiamondShape(ActivityEntry task, double paramDouble1, double paramDouble2) {
        owner = task;
        moveTo(0.0D, paramDouble2 / 2);
        lineTo(paramDouble1 / 2, 0.0D);
        lineTo(paramDouble1, paramDouble2 / 2);
        lineTo(paramDouble1 / 2.0D, paramDouble2);
        closePath();
    }
}
