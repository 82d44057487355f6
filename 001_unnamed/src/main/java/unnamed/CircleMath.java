package unnamed;

import geometry.Point3dExt;

import org.jogamp.vecmath.Tuple3f;

/** Circles: the circle through three points, and distances to a circle of a plane. */
public final class CircleMath {

    private CircleMath() {
    }

    /**
     * The centre of the circle through the three points (in their plane); null when the points are on one line.
     */
    public static Point3dExt circumcenter(Tuple3f a, Tuple3f b, Tuple3f c) {
        double abx = b.x - a.x, aby = b.y - a.y, abz = b.z - a.z;
        double acx = c.x - a.x, acy = c.y - a.y, acz = c.z - a.z;
        // n = ab x ac
        double nx = aby * acz - abz * acy;
        double ny = abz * acx - abx * acz;
        double nz = abx * acy - aby * acx;
        double n2 = nx * nx + ny * ny + nz * nz;
        // Only exactly collinear or coincident points give zero here; nearly collinear ones pass
        // and give a very distant centre.
        if (n2 == 0.0) {
            return null;
        }
        double ab2 = abx * abx + aby * aby + abz * abz;
        double ac2 = acx * acx + acy * acy + acz * acz;
        // centre = a + ((ac2 * (n x ab)) + (ab2 * (ac x n))) / (2 |n|^2)
        double ux = ny * abz - nz * aby, uy = nz * abx - nx * abz, uz = nx * aby - ny * abx;
        double vx = acy * nz - acz * ny, vy = acz * nx - acx * nz, vz = acx * ny - acy * nx;
        // Example: a (0,0,0), b (2,0,0), c (0,2,0) give n (0,0,4), n2 16, ab2 = ac2 = 4, u
        // (0,8,0), v (8,0,0), k 1/32, and so the centre (1,1,0).
        double k = 1.0 / (2.0 * n2);
        return new Point3dExt(a.x + (ac2 * ux + ab2 * vx) * k, a.y + (ac2 * uy + ab2 * vy) * k,
                a.z + (ac2 * uz + ab2 * vz) * k);
    }

    /**
     * The signed distance from the point (x, y) to the circle of the given centre and radius: negative inside,
     * positive outside.
     */
    public static double distanceToCircle(double x, double y, double centerX, double centerY, double radius) {
        // Example: point (3,4), centre (0,0), radius 2 gives 5 - 2 = 3; hypot avoids overflow in
        // the squares.
        return Math.hypot(x - centerX, y - centerY) - radius;
    }
}
