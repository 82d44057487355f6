package unnamed;

import java.util.List;
import java.util.function.BiPredicate;

/**
 * Sums over point sets in 3D space.
 */
public class VectorSpace {

    /**
     * Writes the centroid of the points into center (x, y, z) and returns how many points it
     * averages. A mask, when given, keeps only the points whose entry is 1. Points that can't be
     * read, or none at all, leave center at zero.
     */
    public static int accumulateSamples(List<?> points, short[] mask, double[] center) {
        // Zeroed first, so an empty list or an unreadable element type leaves the origin.
        center[0] = 0.0;
        center[1] = 0.0;
        center[2] = 0.0;
        BiPredicate<Object, double[]> reader = CollectionUtil.predicateFor(points);
        if (reader == null) {
            return 0;
        }
        double[] xyz = new double[3];
        int count = 0;
        int index = 0;
        for (Object point : points) {
            // The mask is indexed by list position and must be at least as long as the list. Any
            // entry other than 1 drops the point.
            boolean kept = mask == null || mask[index] == 1;
            index++;
            if (!kept || !reader.test(point, xyz)) {
                continue;
            }
            center[0] += xyz[0];
            center[1] += xyz[1];
            center[2] += xyz[2];
            count++;
        }
        // For example, points (0,0,0) and (2,4,6) give (1,2,3) and return 2.
        if (count > 0) {
            center[0] /= count;
            center[1] /= count;
            center[2] /= count;
        }
        return count;
    }
}
