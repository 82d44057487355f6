package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

/**
 * Points kept in a flat array of coordinates, three per point (x, y, z).
 */
public final class CoordArrays {

    private CoordArrays() {
    }

    /** Copies the coordinates of the index-th point into out. */
    public static void getPoint(double[] coords, int index, double[] out) {
        out[0] = coords[index * 3];
        out[1] = coords[index * 3 + 1];
        out[2] = coords[index * 3 + 2];
    }

    /** Sets the coordinates of the index-th point to those of point. */
    public static void setPoint(double[] coords, int index, double[] point) {
        coords[index * 3] = point[0];
        coords[index * 3 + 1] = point[1];
        coords[index * 3 + 2] = point[2];
    }

    /**
     * The coordinates of the points, three per point; points are tuples (double or float) or arrays of at least three
     * numbers. Null when a point is none of those.
     */
    public static double[] toCoordinates(List<?> points) {
        // An empty list gives an empty array; a null element, or an array shorter than three,
        // makes the whole result null.
        double[] coords = new double[points.size() * 3];
        for (int i = 0; i < points.size(); i++) {
            Object p = points.get(i);
            if (p instanceof Tuple3d t) {
                setPoint(coords, i, new double[] { t.x, t.y, t.z });
            } else if (p instanceof Tuple3f t) {
                setPoint(coords, i, new double[] { t.x, t.y, t.z });
            } else if (p instanceof double[] a && a.length >= 3) {
                // Only the first three values of a longer array are used.
                setPoint(coords, i, a);
            } else {
                return null;
            }
        }
        return coords;
    }

    /**
     * The indexes of the points of a closed outline without repeats: a point equal to the one before it is left out,
     * and so is a last point equal to the first (an outline given closed).
     */
    public static List<Integer> toIndexList(double[] coords) {
        // Trailing values that don't make a full point are ignored.
        int count = coords.length / 3;
        List<Integer> indices = new ArrayList<>();
        double[] previous = null;
        for (int i = 0; i < count; i++) {
            double[] p = new double[3];
            getPoint(coords, i, p);
            // Equality is exact, with no tolerance.
            if (previous != null && same(previous, p)) {
                continue;
            }
            indices.add(i);
            // previous moves only on kept points, so a run of equal points keeps its first index.
            previous = p;
        }
        // Example: points A, A, B, A give 0, 2, 3; the last equals the first, so the result is 0,
        // 2.
        if (indices.size() > 1) {
            double[] first = new double[3];
            double[] last = new double[3];
            getPoint(coords, indices.get(0), first);
            getPoint(coords, indices.get(indices.size() - 1), last);
            if (same(first, last)) {
                indices.remove(indices.size() - 1);
            }
        }
        return indices;
    }

    private static boolean same(double[] a, double[] b) {
        return a[0] == b[0] && a[1] == b[1] && a[2] == b[2];
    }
}
