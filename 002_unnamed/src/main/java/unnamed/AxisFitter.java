package unnamed;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import annotations.Nullable2;

import unnamed.KeyCode;
import geometry.Matrix3f;
import geometry.Matrix3d;
import geometry.Matrix4;
import unnamed.Point2;
import geometry.Point3dExt;
import geometry.Tuple3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.function.BiPredicate;

import org.jogamp.vecmath.Tuple3d;

public class AxisFitter {

  // Gaussian elimination with partial pivoting; A and b are modified in place, the solution goes to x.
  public static boolean solve(double[][] A, double[] b, double[] x)
  {
    int n = b.length;
    for (int i = 0; i < n; i++)
      {
      int maxi = i;
      for (int j = i + 1; j < n; j++)
        {
        if (Math.abs(A[j][i]) > Math.abs(A[maxi][i]))
          {
          maxi = j;
          }
        }

      double[] v = A[i];
      A[i] = A[maxi];
      A[maxi] = v;

      double w = b[i];
      b[i] = b[maxi];
      b[maxi] = w;

      if (Math.abs(A[i][i]) <= Settings.epsilon)
        {
        return false;
        }
      for (int j = i + 1; j < n; j++)
        {
        double k = A[j][i] / A[i][i];
        b[j] -= k * b[i];
        for (int l = i; l < n; l++)
          {
          A[j][l] -= k * A[i][l];
          }
        }
      }
    for (int i = n - 1; i >= 0; i--)
      {
      double w = 0;
      for (int j = i + 1; j < n; j++)
        {
        w += A[i][j] * x[j];
        }
      x[i] = (b[i] - w) / A[i][i];
      }
    return true;
  }

  public static RootSearchState fit(List<?> points, short[] mask) {
    RootSearchState result = new RootSearchState();

    double[] center = new double[3];
    VectorSpace.accumulateSamples(points, mask, center);
    result.source = new Point3dExt(center[0], center[1], center[2]);

    EigenvalueDecomposition eigen = covariance(points, mask, center).eig();
    Matrix d = eigen.getD();
    result.coefficients = new double[3];
    for (int i = 0; i < 3; ++i) {
      result.coefficients[i] = d.get(i, i);
    }
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < 3; ++i) {
      if (result.coefficients[i] < min) {
        min = result.coefficients[i];
        result.count = i;
      }
      if (result.coefficients[i] > max) {
        max = result.coefficients[i];
        result.index = i;
      }
    }

    Matrix matrix = eigen.getV();
    result.segments = new KeyCode[3];
    for (int i = 0; i < 3; ++i) {
      result.segments[i] = new KeyCode(matrix.get(0, i), matrix.get(1, i), matrix.get(2, i));
      result.segments[i].normalize();
    }

    Material2 W1 = new Material2();
    W1.setCenter((Tuple3d) result.source);
    W1.setAxes(result.segments[0], result.segments[1], false, false);
    result.tracker = new BoundingBox2();
    result.tracker.fit(points, mask);

    return result;
  }

  public static double computeError(List<?> points, short[] mask, double[] result, double[] normal, double[] center) {
    VectorSpace.accumulateSamples(points, mask, center);

    EigenvalueDecomposition eigen = covariance(points, mask, center).eig();
    Matrix d = eigen.getD();

    double[] eigenValues = new double[3];
    for (int i = 0; i < 3; ++i) {
      eigenValues[i] = d.get(i, i);
    }
    int imin = 0;
    double min = eigenValues[0];
    if (eigenValues[1] < min) {
      min = eigenValues[1];
      imin = 1;
    }
    if (eigenValues[2] < min) {
      min = eigenValues[2];
      imin = 2;
    }

    Matrix v = eigen.getV();
    for (int i = 0; i < 3; ++i) {
      normal[i] = v.get(i, imin);
    }

    KeyCode nn = new KeyCode(normal[0], normal[1], normal[2]);
    nn.normalize();
    BiPredicate predicate = CollectionUtil.predicateFor(points);
    if (predicate == null) {
        return Double.POSITIVE_INFINITY;
    }
    double[] transform = new double[3];
    final Counter tc = new Counter(0);
    final Counter count = new Counter(0);
    final MinDistance sum = new MinDistance(0.0);
    points.forEach((l) -> {
        if (predicate.test(l, transform)) {
            if (mask != null && mask[tc.value()] != 1) {
                // skip
            } else {

                double dist = Geometry2.pointLineDistance(transform[0], transform[1], transform[2],
                        center[0], center[1], center[2],
                        nn.x, nn.y, nn.z);
                dist *= dist;

                if (result != null) {
                    result[tc.value()] = dist;
                }
                sum.set(sum.get() + dist);
                count.increment();
            }
        }
        tc.increment();
    });

    if (count.value() == 0) {
        return Double.POSITIVE_INFINITY;
    }
    return sum.get() / count.value();
    }

  private static Matrix covariance(List<?> points, short[] mask, double[] center) {
    BiPredicate predicate = CollectionUtil.predicateFor(points);
    if (predicate == null) {
        return null;
    }
    double[][] C = new double[3][3];
    for (int i = 0; i < 3; ++i) {
      for (int j = 0; j < 3; ++j) {
        C[i][j] = 0;
      }
    }
    final double Aavg = center[0];
    final double Bavg = center[1];
    final double Cavg = center[2];
    double[] xyz = new double[3];
    final Counter sc = new Counter(0);
    final Counter count = new Counter(0);
    points.forEach((l)-> {
        if (predicate.test(l, xyz)) {
            if (mask != null && mask[sc.value()] != 1) {
                // skip
            } else {
                double x = xyz[0];
                double y = xyz[1];
                double z = xyz[2];

                C[0][0] += (x - Aavg) * (x - Aavg);
                C[0][1] += (x - Aavg) * (y - Bavg);
                C[0][2] += (x - Aavg) * (z - Cavg);
                C[1][1] += (y - Bavg) * (y - Bavg);
                C[1][2] += (y - Bavg) * (z - Cavg);
                C[2][2] += (z - Cavg) * (z - Cavg);
                count.increment();
            }
        }
        sc.increment();
    });

    C[1][0] = C[0][1];
    C[2][0] = C[0][2];
    C[2][1] = C[1][2];

    for (int i = 0; i < 3; ++i) {
      for (int j = 0; j < 3; ++j) {
        C[i][j] /= count.value();
      }
    }
    return new Matrix(C);
  }

  public static Matrix toMatrix(@Nullable2 Matrix3d m) {
    double[][] matrix = new double[3][3];
    matrix[0][0] = m.m00;
    matrix[0][1] = m.m01;
    matrix[0][2] = m.m02;
    matrix[1][0] = m.m10;
    matrix[1][1] = m.m11;
    matrix[1][2] = m.m12;
    matrix[2][0] = m.m20;
    matrix[2][1] = m.m21;
    matrix[2][2] = m.m22;
    return new Matrix(matrix);
  }

  public static Matrix toMatrix(@Nullable2 Matrix3f m) {
    double[][] matrix = new double[3][3];
    matrix[0][0] = m.m00;
    matrix[0][1] = m.m01;
    matrix[0][2] = m.m02;
    matrix[1][0] = m.m10;
    matrix[1][1] = m.m11;
    matrix[1][2] = m.m12;
    matrix[2][0] = m.m20;
    matrix[2][1] = m.m21;
    matrix[2][2] = m.m22;
    return new Matrix(matrix);
  }

  private static void generateSamples(int n, int m, double scale)
  {
    Log.logger.debug(messages[6]);
    Log.logger.debug(messages[1]);
    Log.logger.debug(messages[2]);

    List list = new ArrayList();
    for (int i = 0; i < n; ++i) {
      for (int j = 0; j < m; ++j) {
        list.add(new Point3dExt(i, j, (float) (Math.random() - 0.5) * (float) scale));
      }
    }

    short[] mask = new short[list.size()];
    for (int i = 0; i < mask.length; ++i) {
      mask[i] = 1;
    }
    double[] result = new double[list.size()];
    double[] center = new double[3];
    double mse = computeError(list, mask, result, center, new double[3]);
    KeyCode nn = new KeyCode(center[0], center[1], center[2]);
    Log.logger.debug(messages[7] + nn);
    Log.logger.debug(messages[8] + mse);
  }

  private static void runRandomTest() {
    List points = CircleTables.points;
    Random randInt = new Random(0L);
    double transform_tolerance = 1.0E-3;

    int tests = 1000000;
    Log.logger.debug(messages[4] + tests + "");
    for (int i = 0; i < tests; ++i) {
      List list = new ArrayList();
      double x = -1.0 + 2.0 * randInt.nextDouble();
      double y = -1.0 + 2.0 * randInt.nextDouble();
      double z = -1.0 + 2.0 * randInt.nextDouble();

      KeyCode direction = new KeyCode(x, y, z);
      direction.normalize();
      Material2 W1 = new Material2();
      W1.setDirection((Tuple3) direction, false);
      Matrix4 transformation = W1.toTransform();

      double scalex = randInt.nextDouble();
      double scaley = randInt.nextDouble();
      double scalez = randInt.nextDouble();

      for (Iterator it = points.iterator(); it.hasNext(); ) {
        Point2 pt = (Point2) it.next();
        Point3dExt p = new Point3dExt(scalex * pt.getX(), scalex * pt.getY(), scalez / 2.0);
        transformation.transform(p);
        list.add(p);
      }

      for (Iterator it = points.iterator(); it.hasNext(); ) {
        Point2 pt = (Point2) it.next();
        Point3dExt p = new Point3dExt(scaley * pt.getX(), scaley * pt.getY(), -scalez / 2.0);
        transformation.transform(p);
        list.add(p);
      }

      RootSearchState state = fit(list, null);
      boolean found = false;
      for (int j = 0; j < 3; ++j) {
        double dot = Geometry2.dot((Tuple3) state.segments[j], (Tuple3) direction);
        if (Math.abs(dot) > 1.0 - transform_tolerance) {
          found = true;
          break;
        }
      }
      if (!found) {
        Log.logger.error(messages[3] + (i + 1) + messages[0]);
      }
    }
    Log.logger.debug(messages[5]);
  }

  public static Material2 fitModel(List<?> points) {
    RootSearchState state = fit(points, null);
    Material2 model = new Material2();
    model.setCenter((Tuple3d) state.source);
    model.setAxes(state.segments[0], state.segments[1], true, true);
    return model;
  }

  public static void setState(Counter2[] state) {
    AxisFitter.state = state;
  }

  public static Counter2[] getState() {
    return AxisFitter.state;
  }

  private static Counter2[] state;
  private static final String[] messages;

  // Decodes the message table: each chunk is XORed with its block key and a repeating 7-value pattern.
  static {
    String[] messages_ = new String[9];
    int messages_i_ = 0;
    String current = "";
    int length = "".length();
    Counter2[] dummy = new Counter2[3];
    char c = '!';
    int ref = -1;
    setState(dummy);
    int key = 42;
    boolean lastBlock = false;
    while (true) {
      ref++;
      char[] chars = current.substring(ref, ref + c).toCharArray();
      int counter2 = 0;
      do {
        int encValue;
        switch (counter2 % 7) {
          case 0:
            encValue = 88;
            break;
          case 1:
            encValue = 72;
            break;
          case 2:
            encValue = 26;
            break;
          case 3:
            encValue = 113;
            break;
          case 4:
            encValue = 110;
            break;
          case 5:
            encValue = 70;
            break;
          default:
            encValue = 69;
            break;
        }
        chars[counter2] = (char) (chars[counter2] ^ (key ^ encValue));
        counter2++;
      } while (counter2 < chars.length);
      messages_[messages_i_++] = new String(chars).intern();
      ref += c;
      if (ref < length) {
        c = current.charAt(ref);
        continue;
      }
      if (lastBlock) {
        break;
      }
      current = "";
      length = "".length();
      c = '\u0004';
      ref = -1;
      key = 104;
      lastBlock = true;
    }
    messages = messages_;
  }
}
