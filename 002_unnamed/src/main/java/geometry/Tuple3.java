/*
 * Declares a 3D point that can be read and written in double or float precision, with default
 * conversions to vecmath points and distance measures computed from the double getters.
 */
package geometry;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point3f;

/**
 * A 3D point whose coordinates can be read and written in double or float precision.
 */
public interface Tuple3 extends ExportType {
  double getXd();
  double getYd();
  double getZd();
  float getXf();
  float getYf();
  float getZf();

  void setXd(double x);
  void setYd(double y);
  void setZd(double z);
  void setXf(float x);
  void setYf(float y);
  void setZf(float z);

  boolean isApproxEqual(ClickEvent c);

  /** Overwrites this point with t1's x, y and z divided by its w. */
  void projectOnto(Injected t1);

  default Point3d asPoint3d() { return new Point3d(getXd(), getYd(), getZd()); }
  /**
   * Uses the float getters rather than narrowing the double ones.
   */
  default Point3f asPoint3f() { return new Point3f(getXf(), getYf(), getZf()); }

  /**
   * Gives the squared Euclidean distance without a square root; for example, (0,0,0) to (1,2,2)
   * gives 1+4+4 = 9, so distanceTo gives 3.
   */
  default double distanceSquaredTo(Tuple3 p1) {
    double dx = getXd() - p1.getXd(), dy = getYd() - p1.getYd(), dz = getZd() - p1.getZd();
    return dx * dx + dy * dy + dz * dz;
  }
  default double distanceTo(Tuple3 p1) { return Math.sqrt(distanceSquaredTo(p1)); }
  /**
   * Sums the absolute differences; the same pair gives 1+2+2 = 5.
   */
  default double distanceL1To(Tuple3 p1) {
    return Math.abs(getXd() - p1.getXd()) + Math.abs(getYd() - p1.getYd()) + Math.abs(getZd() - p1.getZd());
  }
  /**
   * Takes the largest absolute coordinate difference; the same pair gives 2.
   */
  default double distanceLinfTo(Tuple3 p1) {
    return Math.max(Math.abs(getXd() - p1.getXd()), Math.max(Math.abs(getYd() - p1.getYd()), Math.abs(getZd() - p1.getZd())));
  }
  /**
   * The F variants compute in double and narrow only the result to float.
   */
  default float distanceSquaredToF(Tuple3 p1) { return (float) distanceSquaredTo(p1); }
  default float distanceToF(Tuple3 p1) { return (float) distanceTo(p1); }
  default float distanceL1ToF(Tuple3 p1) { return (float) distanceL1To(p1); }
  default float distanceLinfToF(Tuple3 p1) { return (float) distanceLinfTo(p1); }
}
