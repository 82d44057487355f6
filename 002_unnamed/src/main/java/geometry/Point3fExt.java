/*
 * Wraps the vecmath single-precision 3D point for use through Tuple3, storing every coordinate as
 * float: double getters widen, while double setters and constructors narrow. Distances and
 * projection are computed by the superclass in float after the argument is converted with
 * asPoint3f or asPoint4f. copyOf builds a point from any Tuple3. A static int code sits beside the
 * points.
 */
package geometry;

import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class Point3fExt extends Point3f implements Tuple3 {
  // Constants and other static fields
  private static final long serialVersionUID = 6465180029530032773L;
  private static int code;
  
  // Constructors
  public Point3fExt() { super(); }
  public Point3fExt(Tuple3f tuple3f) { super(tuple3f); }
  public Point3fExt(Tuple3d tuple3d) { super(tuple3d); }
  public Point3fExt(float x, float y, float z) { super(x, y, z); }
  public Point3fExt(float[] fs) { super(fs); }
  /**
   * Each double is narrowed to float, so 0.1 is stored as the nearest float and reads back through
   * getXd as about 0.10000000149.
   */
  public Point3fExt(double[] ds) { super((float) ds[0],(float) ds[1],(float) ds[2]); }
  
  // Getters
  @Override public double getXd() { return this.x; }
  @Override public double getYd() { return this.y; }
  @Override public double getZd() { return this.z; }
  @Override public float getXf() { return this.x; }
  @Override public float getYf() { return this.y; }
  @Override public float getZf() { return this.z; }
  public static int getCode() { return code; }
  /**
   * Returns 19 while code is 0, and 0 for any other code.
   */
  public static int getDefaultCode() { if(getCode() == 0) { return 19; } return 0; }
  
  // Setters
  @Override public void setXd(double x) { this.x = (float) x; }
  @Override public void setYd(double y) { this.y = (float) y; }
  @Override public void setZd(double z) { this.z = (float) z; }
  @Override public void setXf(float x) { this.x = x; }
  @Override public void setYf(float y) { this.y = y; }
  @Override public void setZf(float z) { this.z = z; }
  public static void setCode(int code) { Point3fExt.code = code; }
  
  // Methods delegating to the superclass
  @Override public float distanceToF(Tuple3 p1) { return super.distance(p1.asPoint3f()); }
  @Override public float distanceL1ToF(Tuple3 p1) { return super.distanceL1(p1.asPoint3f()); }
  @Override public float distanceLinfToF(Tuple3 p1) { return super.distanceLinf(p1.asPoint3f()); }
  @Override public float distanceSquaredToF(Tuple3 p1) { return super.distanceSquared(p1.asPoint3f()); }
  /**
   * Divides x, y and z of the argument's float form by its w, so (2,4,6,2) becomes (1,2,3).
   */
  @Override public void projectOnto(Injected t1) { super.project(t1.asPoint4f()); }
  
  // Other methods
  @Override public boolean isApproxEqual(ClickEvent c) { return super.epsilonEquals(c.asPoint3f(), 1e-07f); }
  /**
   * Null gives null; otherwise the float getters are read, so a double-backed argument loses
   * precision.
   */
  public static Point3fExt copyOf(Tuple3 o) { return (o == null)? null 
  : new Point3fExt(o.getXf(), o.getYf(), o.getZf()); }
  
  // Static initializer
  static { if(getDefaultCode() == 0) { setCode(117); } }
}
