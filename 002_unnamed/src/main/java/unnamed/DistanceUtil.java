package unnamed;

/**
 * Distances given by coordinates.
 */
public final class DistanceUtil {

    private DistanceUtil() {
    }

    /** Distance of (px, py, pz) from the line through (ax, ay, az) and (bx, by, bz). */
    public static double pointLineDistance(double px, double py, double pz, double ax, double ay, double az,
                                           double bx, double by, double bz) {
        // The line runs through a and b, which must be distinct points.
        return Geometry2.distanceToLine(px, py, pz, ax, ay, az, bx, by, bz);
    }
}
