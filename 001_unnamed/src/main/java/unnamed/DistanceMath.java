package unnamed;

/**
 * Distances and intersections of points, lines and segments given by coordinates.
 */
public final class DistanceMath {

    private DistanceMath() {
    }

    /**
     * Distance of (px, py, pz) from the infinite line through (ax, ay, az) and (bx, by, bz); the
     * distance to a if the two points coincide.
     */
    public static double pointLineDistance(double px, double py, double pz, double ax, double ay, double az,
                                           double bx, double by, double bz) {
        return Geometry2.distanceToLine(px, py, pz, ax, ay, az, bx, by, bz);
    }

    /**
     * Parameter of the foot of p on the segment from a to b: 0 at a, 1 at b. lengthSquared is the
     * squared length of the segment; 0 gives 0.
     */
    public static double projectParameter(double px, double py, double pz, double ax, double ay, double az,
                                          double bx, double by, double bz, double lengthSquared) {
        // On a degenerate segment every point projects onto a.
        if (lengthSquared <= 0.0) {
            return 0.0;
        }
        // The result is not clamped. With a = (0,0,0), b = (2,0,0), lengthSquared 4 and p =
        // (3,1,0), it gives 6 / 4 = 1.5, beyond b.
        return ((px - ax) * (bx - ax) + (py - ay) * (by - ay) + (pz - az) * (bz - az)) / lengthSquared;
    }

    /**
     * Whether the ray from o along the unit direction d meets the segment from a to b, whose unit
     * direction is e and length is length. The ray and segment must lie in one plane; a ray
     * parallel to the segment (within angleEpsilon) never meets it. With includeEnd, a hit on b
     * counts; otherwise only hits from a (inclusive) to b (exclusive) do, so a ray through a
     * shared vertex of two edges is counted once.
     */
    public static boolean intersectsRay(double ox, double oy, double oz, double dx, double dy, double dz,
                                        double ax, double ay, double az, double bx, double by, double bz,
                                        double ex, double ey, double ez, double length, boolean includeEnd,
                                        double angleEpsilon) {
        // n = d x e; parallel when |n| is small
        double nx = dy * ez - dz * ey;
        double ny = dz * ex - dx * ez;
        double nz = dx * ey - dy * ex;
        double nn = nx * nx + ny * ny + nz * nz;
        // With unit d and e, |n| is the sine of the angle between them, so angleEpsilon is
        // compared with a sine.
        if (Math.sqrt(nn) <= angleEpsilon) {
            return false;
        }
        // solve o + t d = a + s e
        double wx = ax - ox;
        double wy = ay - oy;
        double wz = az - oz;
        // t = ((w x e) . n) / |n|^2, s = ((w x d) . n) / |n|^2
        double cx = wy * ez - wz * ey;
        double cy = wz * ex - wx * ez;
        double cz = wx * ey - wy * ex;
        // Because d is a unit vector, t is the distance from o along the ray.
        double t = (cx * nx + cy * ny + cz * nz) / nn;
        double fx = wy * dz - wz * dy;
        double fy = wz * dx - wx * dz;
        double fz = wx * dy - wy * dx;
        // Because e is a unit vector, s is the distance from a along the segment, which is why it
        // is compared with length.
        double s = (fx * nx + fy * ny + fz * nz) / nn;
        // Hits behind the ray's origin or before a are rejected.
        if (t < 0.0 || s < 0.0) {
            return false;
        }
        return includeEnd ? s <= length : s < length;
    }
}
