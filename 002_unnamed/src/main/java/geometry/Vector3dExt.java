/*
 * Wraps the vecmath double-precision 3D vector for use through Direction, exposing each component
 * as double or float and delegating length and normalization to the superclass. normalizeFrom
 * accepts either Ext vector and widens a float one first. A static String array is kept beside the
 * vectors and is created with four slots when the class loads if it is still null.
 */
package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3d;

import unnamed.Counter2;

public class Vector3dExt extends Vector3d implements Direction {
  // Constants and other static fields
  private static final long serialVersionUID = -8381489782430550190L;
  private static String[] cachedNames;
  
  // Constructors
  public Vector3dExt() { super(); }
  public Vector3dExt(Tuple3d tuple3d) { super(tuple3d); }
  public Vector3dExt(Tuple3f tuple3f) { super(tuple3f); }
  public Vector3dExt(double x, double y, double z) { super(x, y, z); }
  public Vector3dExt(double[] ds) { super(ds); }
  /**
   * Float entries widen to double exactly; only the first three are read.
   */
  public Vector3dExt(float[] fs) { super(fs[0], fs[1], fs[2]); }
  
  // Getters
  @Override public double getXd() { return x; }
  @Override public double getYd() { return y; }
  @Override public double getZd() { return z; }
  @Override public float getXf() { return (float)(this.x); }
  @Override public float getYf() { return (float)(this.y); }
  @Override public float getZf() { return (float)(this.z); }
  /**
   * Returns the shared array itself, so changes the caller makes are seen by every later call.
   */
  public static String[] getCachedNames() { return cachedNames; }
  
  // Setters
  @Override public void setXd(double x) { this.x = x; }
  @Override public void setYd(double y) { this.y = y; }
  @Override public void setZd(double z) { this.z = z; }
  @Override public void setXf(float x) { this.x = x; }
  @Override public void setYf(float y) { this.y = y; }
  @Override public void setZf(float z) { this.z = z; }
  public static void setCachedNames(String[] names) { cachedNames = names; }
  
  // Methods delegating to the superclass
  @Override public double computeLength() { return super.length(); }
  /**
   * Skips the square root, so (3,4,0) gives 25 rather than 5.
   */
  @Override public double computeLengthSquared() { return super.lengthSquared(); }
  // A float vector is converted to double precision before normalizing
  @Override public void normalizeFrom(Tuple v1) { Counter2[] records = RecordHolder.getRecords();
    // Normalizes a copy of the argument into this vector, so (0,3,4) becomes (0,0.6,0.8), and a
    // zero vector gives NaN. Any Tuple other than the two Ext vectors fails the Vector3dExt cast
    // with ClassCastException.
    if(v1 instanceof Vector3fExt) { super.normalize(new Vector3dExt((Vector3fExt) v1)); if(records != null) { return; } }
    else { super.normalize((Vector3dExt) v1); } }
  
  // Other methods
  @Override public boolean isApproxEqual(ClickEvent c) { return super.epsilonEquals(c.asVector3d(), 1e-20); }
  /**
   * Builds a new instance on each call, so the caller may change it freely.
   */
  public static Vector3dExt zero() { return new Vector3dExt(0,0,0); }
  /**
   * Null gives null; otherwise it reads the double getters of any Tuple.
   */
  public static Vector3dExt copyOf(Tuple o) { return (o == null)? null 
  : new Vector3dExt(o.getXd(), o.getYd(), o.getZd()); }
  
  // Static initializer
  static { if(getCachedNames() == null) {
    setCachedNames(new String[4]); } }

  /** A new vector equal to this one. */
  public Vector3dExt copy() { return new Vector3dExt(this); }
}
