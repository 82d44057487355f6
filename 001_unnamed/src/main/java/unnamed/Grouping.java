package unnamed;

/**
 * The names the grouping of points is labelled with: kept for the run, null until set.
 */
public final class Grouping {

    private static volatile String[] names;

    private Grouping() {
    }

    public static String[] names() {
        return names;
    }

    public static void setNames(String[] value) {
        names = value;
    }

    /**
     * Triangulates a simple polygon by ear clipping. The points are given flat, dim values a point (the first two
     * are x and y). Returns the point indices, three per triangle; empty for fewer than three points. Holes are not
     * handled: holeIndices must be null or empty.
     */
    public static java.util.List<Integer> groupPoints(double[] data, int[] holeIndices, int dim) {
        if (holeIndices != null && holeIndices.length > 0) {
            throw new IllegalArgumentException("polygons with holes are not triangulated");
        }
        java.util.List<Integer> triangles = new java.util.ArrayList<>();
        // A dim below 2 or null data gives no points. Values left over at the end that do not fill
        // a whole point are dropped, e.g. 7 values with dim 2 give 3 points.
        int count = data == null || dim < 2 ? 0 : data.length / dim;
        if (count < 3) {
            return triangles;
        }
        java.util.List<Integer> ring = new java.util.ArrayList<>(count);
        double area = 0.0;
        for (int i = 0; i < count; i++) {
            ring.add(i);
            int j = (i + 1) % count;
            // Shoelace sum: twice the signed area, positive for a counter-clockwise outline.
            area += data[i * dim] * data[j * dim + 1] - data[j * dim] * data[i * dim + 1];
        }
        // isEar only accepts left turns, so the ring must run counter-clockwise.
        if (area < 0.0) {
            java.util.Collections.reverse(ring);
        }
        // Each pass cuts one vertex off, so n points give n - 2 triangles.
        while (ring.size() > 3) {
            int size = ring.size();
            int ear = 0;
            for (int i = 0; i < size; i++) {
                if (isEar(data, dim, ring, i)) {
                    ear = i;
                    break;
                }
            }
            // without an ear (a degenerate or self-crossing outline) the first vertex is cut off
            triangles.add(ring.get((ear + size - 1) % size));
            triangles.add(ring.get(ear));
            triangles.add(ring.get((ear + 1) % size));
            // Removal shifts the later positions, which is why the ear search starts again from 0
            // on each pass.
            ring.remove(ear);
        }
        // The last three vertices are the final triangle.
        triangles.addAll(ring);
        return triangles;
    }

    /** Whether the vertex at position i of the counter-clockwise ring is convex with no other vertex in its triangle. */
    private static boolean isEar(double[] data, int dim, java.util.List<Integer> ring, int i) {
        int size = ring.size();
        int a = ring.get((i + size - 1) % size);
        int b = ring.get(i);
        int c = ring.get((i + 1) % size);
        if (cross(data, dim, a, b, c) <= 0.0) {
            return false;
        }
        for (int p : ring) {
            if (p == a || p == b || p == c) {
                continue;
            }
            // A point lying on an edge of the candidate triangle also blocks the ear.
            if (cross(data, dim, a, b, p) >= 0.0 && cross(data, dim, b, c, p) >= 0.0
                    && cross(data, dim, c, a, p) >= 0.0) {
                return false;
            }
        }
        return true;
    }

    /** The z of (q - p) x (r - p): positive when p, q, r turn counter-clockwise. */
    private static double cross(double[] data, int dim, int p, int q, int r) {
        double px = data[p * dim];
        double py = data[p * dim + 1];
        return (data[q * dim] - px) * (data[r * dim + 1] - py) - (data[q * dim + 1] - py) * (data[r * dim] - px);
    }
}
