package unnamed;

/**
 * Comparisons of doubles with tolerances.
 */
public final class DoubleUtil {

    /** Default tolerance of {@link #approxEquals(double, double)}. */
    public static final double EPSILON = 1.0e-9;

    private DoubleUtil() {
    }

    /** Whether a and b differ by at most EPSILON, relative to their size when that is above 1. */
    public static boolean approxEquals(double a, double b) {
        // The tolerance grows with size above 1: for a = 1e6 it is 1e-3, while near zero it stays
        // 1e-9.
        return Math.abs(a - b) <= EPSILON * Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
    }

    /** Whether a and b differ by at most tolerance. */
    public static boolean isNear(double a, double b, double tolerance) {
        return Math.abs(a - b) <= tolerance;
    }

    /** Whether value lies within [-limit, limit]. */
    public static boolean isWithin(double value, double limit) {
        // A negative limit always gives false.
        return Math.abs(value) <= limit;
    }

    /** Whether a exceeds b by more than tolerance. */
    public static boolean isGreater(double a, double b, double tolerance) {
        // Strictly more: a difference exactly equal to tolerance gives false.
        return a - b > tolerance;
    }
}
