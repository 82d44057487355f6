/*
 * Wraps the vecmath double-precision 3D point so it can be used through the Tuple3 interface.
 * Getters and setters expose each coordinate as double or float. Distance and projection calls
 * convert their argument to a vecmath point and hand the work to the superclass. copyOf builds a
 * point from any Tuple3. A static int array is kept beside the points and is created with five
 * slots when the class loads if it is still null.
 */
package geometry;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class Point3dExt extends Point3d implements Tuple3, Point2, EqualityTarget {
  /**
   * These conversions forward to the default implementations in Tuple3 rather than adding
   * behaviour of their own.
   */
  @Override public Point3d asPoint3d() { return Tuple3.super.asPoint3d(); }
  @Override public Point3f asPoint3f() { return Tuple3.super.asPoint3f(); }
  @Override public org.jogamp.vecmath.Vector3d asVector3d() { return Tuple3.super.asVector3d(); }
  @Override public Point3dExt toPoint() { return Tuple3.super.toPoint(); }
  @Override public Vector3dExt toVector() { return Tuple3.super.toVector(); }
  // Constants and other static fields
  private static final long serialVersionUID = 8477053594922208600L;
  private static int[] indices;
  
  // Constructors
  public Point3dExt() { super(); }
  public Point3dExt(Tuple3d tuple3d) { super(tuple3d); }
  public Point3dExt(Tuple3f tuple3f) { super(tuple3f); }
  public Point3dExt(double x, double y, double z) { super(x, y, z); }
  public Point3dExt(double[] ds) { super(ds); }
  /**
   * Only the first three entries are read and widened to double; an array shorter than three
   * throws ArrayIndexOutOfBoundsException.
   */
  public Point3dExt(float[] fs) { super((double) fs[0], (double) fs[1], (double) fs[2]); }
  
  // Getters
  @Override public double getXd() { return this.x; }
  @Override public double getYd() { return this.y; }
  @Override public double getZd() { return this.z; }
  @Override public float getXf() { return (float)(this.x); }
  @Override public float getYf() { return (float)(this.y); }
  @Override public float getZf() { return (float)(this.z); }
  public static int[] getIndices() { return indices; }
  
  // Setters
  @Override public void setXd(double x) { this.x = x; }
  @Override public void setYd(double y) { this.y = y; }
  @Override public void setZd(double z) { this.z = z; }
  @Override public void setXf(float x) { this.x = x; }
  @Override public void setYf(float y) { this.y = y; }
  @Override public void setZf(float z) { this.z = z; }
  public static void setIndices(int[] indices) { Point3dExt.indices = indices; }
  
  // Methods delegating to the superclass
  @Override public double distanceTo(Tuple3 p1) { return super.distance(p1.asPoint3d()); }
  /**
   * These work like distanceTo on the asPoint3d form of the argument: L1 sums the absolute
   * coordinate differences and Linf takes the largest one, so from (0,0,0) to (3,4,0) they give 7
   * and 4, while distanceSquaredTo gives 25.
   */
  @Override public double distanceL1To(Tuple3 p1) { return super.distanceL1(p1.asPoint3d()); }
  @Override public double distanceLinfTo(Tuple3 p1) { return super.distanceLinf(p1.asPoint3d()); }
  @Override public double distanceSquaredTo(Tuple3 p1) { return super.distanceSquared(p1.asPoint3d()); }
  /**
   * Divides the argument's x, y and z by its w and stores the result here, so (2,4,6,2) becomes
   * (1,2,3); a w of zero yields infinite or NaN coordinates.
   */
  @Override public void projectOnto(Injected t1) { super.project(t1.asPoint4d()); }
  
  // Other methods
  @Override public boolean isApproxEqual(ClickEvent c) { return super.epsilonEquals(c.asPoint3d(), 1e-20); } 
  /**
   * Returns null for null input; otherwise it builds a fresh point from the argument's double
   * getters, so a float-backed Tuple3 is widened without loss.
   */
  public static Point3dExt copyOf(Tuple3 o) { return (o == null)? null 
  : new Point3dExt(o.getXd(), o.getYd(), o.getZd()); }

  /** A new point at the same place. */
  public Point3dExt copy() { return new Point3dExt(this); }
  
  // Static initializer
  static { if(getIndices() == null) { setIndices(new int[5]); } }
}
