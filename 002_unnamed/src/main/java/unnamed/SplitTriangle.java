package unnamed;

import geometry.Point3dExt;

import java.util.List;

/**
 * A flat four-cornered zone given by three of its corners a, b, c: the fourth is a + c - b (a parallelogram that two
 * triangles split).
 */
public class SplitTriangle extends PolygonZone {

    public SplitTriangle(Point3dExt a, Point3dExt b, Point3dExt c) {
        // The fourth corner is opposite b. For example, a (0,0,0), b (1,0,0) and c (1,1,0) give
        // (0,1,0).
        super(List.of(new Point3dExt(a), new Point3dExt(b), new Point3dExt(c),
                new Point3dExt(a.x + c.x - b.x, a.y + c.y - b.y, a.z + c.z - b.z)));
    }

    /** Whether d lies within the tolerance of the plane through a, b and c (false when they are on a line). */
    public static boolean isPlanar(Point3dExt a, Point3dExt b, Point3dExt c, Point3dExt d, double tolerance) {
        double ux = b.x - a.x, uy = b.y - a.y, uz = b.z - a.z;
        double vx = c.x - a.x, vy = c.y - a.y, vz = c.z - a.z;
        double nx = uy * vz - uz * vy;
        double ny = uz * vx - ux * vz;
        double nz = ux * vy - uy * vx;
        double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length == 0.0) {
            return false;
        }
        // The cross product divided by its length is a unit normal, so this is the signed distance
        // in the points' own units. A zero length means a, b and c lie on a line.
        double distance = ((d.x - a.x) * nx + (d.y - a.y) * ny + (d.z - a.z) * nz) / length;
        return Math.abs(distance) <= tolerance;
    }
}
