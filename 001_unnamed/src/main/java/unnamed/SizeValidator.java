package unnamed;

import java.util.List;

/**
 * Checks that a rectangle's size agrees with the lengths of its measured edges.
 */
public final class SizeValidator {

    private SizeValidator() {
    }

    /**
     * Whether width matches edgeA and height matches edgeB, each within the relative tolerance (0.01: 1 % of the
     * larger of the two lengths). A reason for each mismatch is added to problems when it is not null.
     */
    public static boolean isValid(double width, double height, double edgeA, double edgeB, double tolerance,
            List<String> problems) {
        boolean valid = true;
        // Both checks always run, so problems can receive two reasons.
        if (!matches(width, edgeA, tolerance)) {
            valid = false;
            if (problems != null) {
                problems.add("width " + width + " differs from edge " + edgeA);
            }
        }
        if (!matches(height, edgeB, tolerance)) {
            valid = false;
            if (problems != null) {
                problems.add("height " + height + " differs from edge " + edgeB);
            }
        }
        return valid;
    }

    private static boolean matches(double size, double edge, double tolerance) {
        // NaN never matches, even against NaN.
        if (Double.isNaN(size) || Double.isNaN(edge)) {
            return false;
        }
        // For example, width 100, edge 100.5 and tolerance 0.01 give a difference of 0.5, which is
        // within 1.005, so they match. Two zeros match, and two infinities do not, because their
        // difference is NaN.
        return Math.abs(size - edge) <= tolerance * Math.max(Math.abs(size), Math.abs(edge));
    }
}
