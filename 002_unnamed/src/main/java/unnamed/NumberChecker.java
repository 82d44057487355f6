package unnamed;

import geometry.ClickEvent;
import geometry.Point3dExt;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Tells whether text is a number, writes and reads points as text ("x y z"), and turns path-like
 * values into paths.
 */
public final class NumberChecker {

    private NumberChecker() {
    }

    /**
     * Null and blank are no number, and surrounding blanks are ignored. Double.parseDouble also
     * accepts forms such as "NaN", "Infinity" and "1e3".
     */
    public static boolean isNumber(String text) {
        if (text == null || text.isBlank()) {
            return false;
        }
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The point as "x y z"; "" for null. */
    public static String format(ClickEvent p) {
        if (p == null) {
            return "";
        }
        return p.getXd() + " " + p.getYd() + " " + p.getZd();
    }

    /** The point written as "x y z" (blanks, commas or semicolons between), or null when text is no point. */
    public static Object parse(String text) {
        if (text == null) {
            return null;
        }
        // Trimming first keeps a leading separator from giving an empty first part. "1, 2;3" gives
        // three parts; "1 2" or "1 2 3 4" gives null.
        String[] parts = text.trim().split("[\\s,;]+");
        if (parts.length != 3) {
            return null;
        }
        double[] v = new double[3];
        for (int i = 0; i < 3; i++) {
            if (!isNumber(parts[i])) {
                return null;
            }
            v[i] = Double.parseDouble(parts[i]);
        }
        return new Point3dExt(v[0], v[1], v[2]);
    }

    /** The path that value stands for: a Path, File or text; null for null or blank text. */
    public static Path toPath(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Path p) {
            return p;
        }
        if (value instanceof File f) {
            return f.toPath();
        }
        String s = value.toString();
        // Text is trimmed before it becomes a path; Paths.get throws InvalidPathException for text
        // that is no valid path.
        return s.isBlank() ? null : Paths.get(s.trim());
    }
}
