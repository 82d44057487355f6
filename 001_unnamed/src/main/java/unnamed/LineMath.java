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
        // Only x and y count; z is ignored throughout.
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        // A given length must equal the real a-b distance in the plane, or the result is scaled by
        // the difference. Example: a (0,0), b (2,0), p (1,3) gives (2 * 3 - 0 * 0) / 2 = 3,
        // positive on the left.
        double len = length > 0.0 ? length : Math.hypot(dx, dy);
        if (len == 0.0) {
            // When a and b coincide there is no direction, so the unsigned distance from p to a is
            // returned.
            return Math.hypot(p.getX() - a.x, p.getY() - a.y);
        }
        return (dx * (p.getY() - a.y) - dy * (p.getX() - a.x)) / len;
    }

    /**
     * Fits a cylinder (a thick line) to the points, starting from the axis a-b and the radius; see
     * {@link SheetSolver#fitCylinder(double, double, double, double, double, double, double, double[][], boolean)}
     * for the parameters of the result. Null for too few points or a fit that doesn't settle.
     */
    public static Fit2 fitLine(Point3dExt a, Point3dExt b, double radius, java.util.List<PositionedColor> points,
            boolean fixedRadius) {
        if (points == null) {
            return null;
        }
        // Points are passed in list order as x, y, z rows; an empty list gives an empty array.
        double[][] coordinates = new double[points.size()][];
        for (int i = 0; i < coordinates.length; i++) {
            PositionedColor p = points.get(i);
            coordinates[i] = new double[] {p.getX(), p.getY(), p.getZ()};
        }
        // a and b must not be null; their coordinates seed the fit.
        return SheetSolver.fitCylinder(a.x, a.y, a.z, b.x, b.y, b.z, radius, coordinates, fixedRadius);
    }

    /** The axis direction of the parameters of {@link #fitLine}; a unit vector. */
    public static geometry.Vector3Ext axisOf(double[] parameters) {
        geometry.Vector3dExt axis = SheetSolver.axisOf(parameters);
        // Copies the solver's axis components into a Vector3Ext.
        return new geometry.Vector3Ext(axis.x, axis.y, axis.z);
    }
}
