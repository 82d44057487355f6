/*
 * Computes statistics over numbers and 3D vectors: a filtered mean and population standard
 * deviation, a normalized centroid, and component-wise averages. A filter is a short array
 * parallel to the input; only entries equal to 1 count, and a null filter counts all. The vector
 * averages run through accumulateSamples, which reads up to three components per element through
 * an extractor that CollectionUtil picks for the list.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;
import geometry.Vector3dExt;

import java.util.List;
import java.util.function.BiPredicate;

public class VectorStats {

  /**
   * Logged when reading one element throws; set once by the static block below.
   */
  private static final String errorMessage;

  // Decodes the error message.
  static {
    char[] chars = "".toCharArray();
    int i = 0;
    do {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 74;
          break;
        case 1:
          mask = 95;
          break;
        case 2:
          mask = 87;
          break;
        case 3:
          mask = 116;
          break;
        case 4:
          mask = 25;
          break;
        case 5:
          mask = 84;
          break;
        default:
          mask = 54;
      }
      chars[i] = (char) (chars[i] ^ (103 ^ mask));
      i++;
    } while (i < chars.length);
    errorMessage = new String(chars).intern();
  }

  /**
   * A given filter must be at least as long as vector; with nothing counted the division is 0/0
   * and yields NaN.
   */
  private static double meanOf(double[] vector, short[] filter) {
    double total = 0;
    int count = 0;
    if(filter==null) {
      for(int i = 0; i<vector.length; i++) {
        total+=vector[i];
        count++;
      }
    } else {
      for(int i = 0; i<vector.length; i++) {
        if(filter[i]==1) {
          total+=vector[i];
          count++;
        }
      }
    }
    return total/count;
  }

  /**
   * @param vct
   *     collection of vectors to be analyzed
   * @return centroid of the vectors in the collection
   * the vector returned is normalized
   */
  public static Vector3dExt centroidOf(List<Vector3dExt> vct) {
    // Null or empty input yields null rather than a zero vector.
    if(CollectionUtil.isEmpty(vct))
      return null;

    Vector3dExt cen = new Vector3dExt();
    for(Vector3dExt v : vct) {
      cen.x+=v.x;
      cen.y+=v.y;
      cen.z+=v.z;
    }
    // Only the direction of the sum is kept: (1,0,0) and (0,1,0) sum to (1,1,0), which normalizes
    // to about (0.707,0.707,0).
    cen.normalize();
    return cen;
  }

  /**
   * Population deviation over the counted entries: values {2,4} give mean 3, squared sum 2 and
   * sqrt(2/2)=1.
   */
  public static double stdDevOf(double[] values, short[] filter) {
    if(values==null||values.length==0)
      return 0;
    double mean = meanOf(values, filter);
    double sum = 0;
    int counter = 0;
    for(int i = 0; i<values.length; i++) {
      if(filter==null||filter[i]==1) {
        sum+=(values[i]-mean)*(values[i]-mean);
        counter++;
      }
    }
    return Math.sqrt(sum/counter);
  }

  /**
   * Fills accum with the per-component mean of the kept elements and returns false when none is
   * kept.
   */
  public static boolean accumulateSamples(List<?> vectors, short[] filter,
      double[] accum) {
    if(CollectionUtil.isEmpty(vectors))
      return false;

    BiPredicate<Object, double[]> extractor =
        CollectionUtil.vectorExtractor(vectors);

    if(extractor==null)
      return false;

    for(int i = 0; i<accum.length; i++)
      accum[i] = 0;

    int n = 0;

    vectors.iterator();
    double[] source = new double[3];

    for(int j = 0; j<vectors.size(); j++) {
      try {
        // An element is skipped when filtered out or when the extractor rejects it; otherwise
        // source holds its components.
        if(filter!=null&&filter[j]!=1||!extractor.test(vectors.get(j), source))
          continue;

        for(int i = 0; i<accum.length&&i<source.length; i++) {
          accum[i]+=source[i];
        }
        n++;
      } catch(Exception e) {
        Log.logger.error(errorMessage);
        Log.logger.error(Log.stackTraceOf(e));
      }
    }
    if(n==0)
      return false;
    for(int i = 0; i<accum.length; i++)
      accum[i]/=n;
    return true;
  }

  public static Point3dExt averageVector(List<?> vcts, short[] filter) {
    double[] av = new double[3];
    if(!accumulateSamples(vcts, filter, av))
      return null;
    return new Point3dExt(av);
  }

  public static Point3dExt averageVectorAll(List<?> vcts) {
    return averageVector(vcts, null);
  }

  /** The mean of the vectors; null for none. */
  public static Vector3Ext average(List<Vector3Ext> vectors) {
    Point3dExt mean = averageVectorAll(vectors);
    return mean == null ? null : new Vector3Ext(mean);
  }

  /**
   * Returns the standard deviation of all entries, not their mean.
   */
  public static double meanAll(double[] stdev) {
    return stdDevOf(stdev, null);
  }

  /**
   * Copies the list into an array for meanAll; a null element fails on unboxing.
   */
  public static double meanOfList(List<Double> lst) {
    double[] values = new double[lst.size()];
    for(int i = 0; i<lst.size(); i++) {
      values[i] = lst.get(i);
    }
    return meanAll(values);
  }

}
