/*
 * Computes summary statistics: per-axis averages of coordinates extracted from arbitrary items, a
 * normalized vector sum, and population standard deviations with an optional short mask whose
 * entries count only when equal to 1. accumulateSums backs computeStats and computeAllStats, and
 * the standard deviation methods route through weightedStdDev, which centers on weightedMean.
 * logMessage is built once at class load and is logged whenever extracting an item throws.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.Iterator;
import java.util.List;
import java.util.function.BiPredicate;

public class StatsUtil {

    /**
     * Error text logged for a failing item in accumulateSums.
     */
    private static final String logMessage;

    // decodes the message literal in place
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // literals of at most one char are decoded before the length is checked
        boolean check = length > 1;
        while (true) {
            if (check && length <= index) {
                break;
            }
            int key;
            switch (index % 7) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 28;
                    break;
                case 4:
                    key = 123;
                    break;
                case 5:
                    key = 47;
                    break;
                default:
                    key = 59;
                    break;
            }
            // Each char is XORed with 59 XOR the key picked by its index mod 7, so the keys repeat
            // every seven chars.
            chars[index] = (char) (chars[index] ^ (59 ^ key));
            index++;
            check = true;
        }
        logMessage = new String(chars).intern();
    }

    /**
     * Takes the mean of all values when mask is null, otherwise only of entries whose mask value
     * is 1, dividing by the count taken rather than by values.length.
     */
    private static double weightedMean(double[] values, short[] mask) {
        int flag = CollectionUtil.secondaryFlag();
        double sum = 0.0;
        int count = 0;
        if (mask == null) {
            int i = 0;
            boolean check = flag == 0;
            while (true) {
                if (check && i >= values.length) {
                    break;
                }
                sum += values[i];
                count++;
                i++;
                check = true;
            }
            if (flag == 0) {
                return sum / count;
            }
        }

        int i = 0;
        boolean check = flag == 0;
        while (true) {
            if (check && i >= values.length) {
                break;
            }
            if (mask[i] == 1) {
                sum += values[i];
                count++;
            }
            i++;
            check = true;
        }
        return sum / count;
    }

    /**
     * Adds up the components of all vectors and normalizes the sum, so the result is a unit
     * direction rather than an arithmetic mean; returns null when CollectionUtil.isEmpty reports
     * the list empty.
     */
    public static Vector3Ext centroid(List<Vector3Ext> vectors) {
        int flag = CollectionUtil.primaryFlag();
        if (CollectionUtil.isEmpty(vectors)) {
            return null;
        }
        Vector3Ext result = new Vector3Ext();
        Iterator<Vector3Ext> iterator = vectors.iterator();
        boolean check = flag != 0;
        while (true) {
            if (check && !iterator.hasNext()) {
                result.normalize();
                return result;
            }
            Vector3Ext vector = iterator.next();
            result.x += vector.x;
            result.y += vector.y;
            result.z += vector.z;
            check = true;
        }
    }

    /**
     * Writes the per-coordinate mean of the selected items into sums and returns true, or returns
     * false when the list is empty, no extractor exists for it, or no item matched; sums is reset
     * first, so earlier contents never leak in.
     */
    public static boolean accumulateSums(List<?> items, short[] mask, double[] sums) {
        int flag = CollectionUtil.secondaryFlag();
        if (CollectionUtil.isEmpty(items)) {
            return false;
        }
        // The extractor is tested with each item and the shared three-slot coordinates array; a
        // false result skips that item.
        BiPredicate predicate = CollectionUtil.coordinateExtractor(items);
        if (predicate == null) {
            return false;
        }

        int i = 0;
        boolean check = flag == 0;
        while (true) {
            if (check && i >= sums.length) {
                break;
            }
            sums[i] = 0.0;
            i++;
            check = true;
        }

        int matched = 0;
        items.iterator();
        double[] coordinates = new double[3];
        int index = 0;
        check = flag == 0;
        while (true) {
            if (check && index >= items.size()) {
                break;
            }
            try {
                // Only the first min(sums.length, 3) components are added, and an item counts as
                // matched once its components are added.
                if ((mask == null || mask[index] == 1) && predicate.test(items.get(index), coordinates)) {
                    int j = 0;
                    boolean checkInner = flag == 0;
                    while (true) {
                        if (checkInner && !(j < sums.length && j < coordinates.length)) {
                            matched++;
                            break;
                        }
                        sums[j] += coordinates[j];
                        j++;
                        checkInner = true;
                    }
                }
            } catch (Exception e) {
                Logs.log.error(logMessage);
                Logs.log.error(Logs.stackTrace(e));
            }
            index++;
            check = true;
        }

        if (matched == 0) {
            return false;
        }

        int k = 0;
        check = flag == 0;
        while (true) {
            if (check && k >= sums.length) {
                return true;
            }
            // Example: matched items (1,2,3) and (3,4,5) give sums (4,6,8), which are divided by 2
            // to (2,3,4).
            sums[k] /= (double) matched;
            k++;
            check = true;
        }
    }

    /**
     * Returns null when accumulateSums fails, otherwise a Point3dExt built from the three
     * averages.
     */
    public static Point3dExt computeStats(List<?> items, short[] mask) {
        Point3dExt result = null;
        double[] sums = new double[3];
        if (accumulateSums(items, mask, sums)) {
            result = new Point3dExt(sums);
        }

        return result;
    }

    public static Point3dExt computeAllStats(List<?> items) {
        return computeStats(items, null);
    }

    /**
     * Population standard deviation, dividing by n and not n-1. Example: {2,4,4,4,5,5,7,9} has
     * mean 5 and squared deviations summing to 32, so 32/8 = 4 and the result is 2.
     */
    public static double stdDev(double[] values) {
        return weightedStdDev(values, null);
    }

    /**
     * Unboxes the list into an array before delegating to stdDev.
     */
    public static double stdDevOf(List<Double> values) {
        int flag = CollectionUtil.primaryFlag();
        double[] array = new double[values.size()];
        int i = 0;
        boolean check = flag != 0;
        while (true) {
            if (check && i >= values.size()) {
                return stdDev(array);
            }
            array[i] = values.get(i).doubleValue();
            i++;
            check = true;
        }
    }

    /**
     * Returns 0.0 for a null or empty array; when a mask selects no entries, count stays 0 and the
     * division yields NaN.
     */
    public static double weightedStdDev(double[] values, short[] mask) {
        int flag = CollectionUtil.secondaryFlag();
        if (values != null && values.length != 0) {
            double mean = weightedMean(values, mask);
            double sum = 0.0;
            int count = 0;
            int i = 0;
            boolean check = flag == 0;
            while (true) {
                if (check && i >= values.length) {
                    return Math.sqrt(sum / count);
                }
                if (mask == null || mask[i] == 1) {
                    sum += (values[i] - mean) * (values[i] - mean);
                    count++;
                }
                i++;
                check = true;
            }
        }

        return 0.0;
    }
}
