package unnamed;

import geometry.Point2;
import geometry.Point3dExt;

/**
 * Plane geometry of lines given by two points.
 */
public final class LineMath {

    private LineMath() {
    }

    /**
     * Signed distance in the x-y plane from p to the line through a and b (positive on the left of
     * a to b); length is the distance from a to b in that plane, 0 to have it computed.
     */
    public static double distanceToLine(Point2 p, Point3dExt a, Point3dExt b, double length) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double len = length > 0.0 ? length : Math.hypot(dx, dy);
        if (len == 0.0) {
            return Math.hypot(p.getX() - a.x, p.getY() - a.y);
        }
        return (dx * (p.getY() - a.y) - dy * (p.getX() - a.x)) / len;
    }
}
