/*
 * Wraps the vecmath single-precision homogeneous point for use through the Injected interface,
 * exposing each coordinate as float or double and delegating distance and projection to the
 * superclass. Construction from a double array also reads the shared RecordHolder array. When that
 * array is null, the same constructor raises the Counter2 count, which Vector4dExt(float[]) checks
 * before replacing RecordHolder's array.
 */
package geometry;

import org.jogamp.vecmath.Point4f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Tuple4d;
import org.jogamp.vecmath.Tuple4f;

import unnamed.Counter2;

public class Point4Ext extends Point4f implements Injected {
  // Constants and other static fields
  private static final long serialVersionUID = -4643231239614665871L;
  
  // Constructors
  public Point4Ext() { super(); }
  public Point4Ext(Tuple4f tuple4f) { super(tuple4f); }
  public Point4Ext(Tuple4d tuple4d) { super(tuple4d); }
  public Point4Ext(float x, float y, float z, float w) { super(x, y, z, w); }
  /**
   * Needs at least four entries; any extra ones are ignored.
   */
  public Point4Ext(float[] fs) { super(fs[0], fs[1], fs[2], fs[3]); }
  /**
   * Calling RecordHolder.getRecords loads that class, whose initializer stores a one-slot array,
   * so the branch below runs only when the records have been set to null after that.
   */
  public Point4Ext(double[] ds) { super((float) ds[0],(float) ds[1],(float) ds[2],(float) ds[3]); 
    // Counts this construction while no records are registered
    if(RecordHolder.getRecords() == null) {
  	 Counter2.setCount(Counter2.getCount() + 1);
    }
  }
  /**
   * A 3D tuple becomes a point with w set to 0, so (1,2,3) maps to (1,2,3,0); the double
   * coordinates are narrowed to float.
   */
  public Point4Ext(Tuple3d tuple3d) { super((float) tuple3d.x, (float) tuple3d.y, (float) tuple3d.z, 0f); }
  public Point4Ext(Tuple3f tuple3f) { super(tuple3f.x, tuple3f.y, tuple3f.z, 0f); }
  
  // Getters
  @Override public double getXd() { return this.x; }
  @Override public double getYd() { return this.y; }
  @Override public double getZd() { return this.z; }
  @Override public double getWd() { return this.w; }
  @Override public float getXf() { return this.x; }
  @Override public float getYf() { return this.y; }
  @Override public float getZf() { return this.z; }
  @Override public float getWf() { return this.w; }
  
  // Setters
  @Override public void setXd(double x) { this.x = (float) x; }
  @Override public void setYd(double y) { this.y = (float) y; }
  @Override public void setZd(double z) { this.z = (float) z; }
  @Override public void setWd(double w) { this.w = (float) w; }
  @Override public void setXf(float x) { this.x = x; }
  @Override public void setYf(float y) { this.y = y; }
  @Override public void setZf(float z) { this.z = z; }
  @Override public void setWf(float w) { this.w = w; }
  
  // Methods delegating to the superclass
  @Override public float distanceTo(Injected p1) { return super.distance(p1.asPoint4f()); }
  @Override public float distanceL1To(Injected p1) { return super.distanceL1(p1.asPoint4f()); }
  @Override public float distanceLinfTo(Injected p1) { return super.distanceLinf(p1.asPoint4f()); }
  @Override public float distanceSquaredTo(Injected p1) { return super.distanceSquared(p1.asPoint4f()); }
  /**
   * Divides all four coordinates of the argument by its w and stores them, leaving w at 1, so
   * (2,4,6,2) becomes (1,2,3,1).
   */
  @Override public void projectOnto(Injected t1) { super.project(t1.asPoint4f()); }
  
  // Other methods
  @Override public boolean isApproxEqual(ClickEvent c) { return false; }
}
