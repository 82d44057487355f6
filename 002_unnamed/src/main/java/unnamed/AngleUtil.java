package unnamed;

/**
 * Angle conversions.
 */
public final class AngleUtil {

    private AngleUtil() {
    }

    /** The angle in degrees as radians. */
    public static double toRadians(float degrees) {
        // The float widens to double first, so 180f gives Math.PI at double precision.
        return Math.toRadians(degrees);
    }
}
