package unnamed;

/**
 * Comparisons of real numbers within a tolerance.
 */
public final class MathUtil {

    /** Tolerance of {@link #approxEquals(double, double)}, relative to the larger magnitude. */
    public static final double EPSILON = 1e-6;

    private MathUtil() {
    }

    /** @return whether the value does not exceed the tolerance */
    public static boolean isWithinTolerance(double value, double tolerance) {
        return Math.abs(value) <= tolerance;
    }

    /** @return whether the two values differ by at most the tolerance */
    public static boolean isApproxEqual(double a, double b, double tolerance) {
        return Math.abs(a - b) <= tolerance;
    }

    /** @return whether the two values differ by at most {@link #EPSILON} times the larger magnitude */
    public static boolean approxEquals(double a, double b) {
        // The floor of 1.0 makes the tolerance absolute near zero, so 1e-7 equals 0, while values
        // near 1000 may differ by up to 0.001.
        return Math.abs(a - b) <= EPSILON * Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
    }
}
