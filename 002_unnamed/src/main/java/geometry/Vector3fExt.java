/*
 * Wraps the vecmath single-precision 3D vector for use through Tuple, storing components as float,
 * so double setters and constructors narrow them. Length and normalization go to the superclass.
 * normalizeFromF accepts either Ext vector and narrows a double one first. copyOf builds a vector
 * from any Tuple.
 */
package geometry;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Vector3f;

import unnamed.Counter2;

public class Vector3fExt extends Vector3f implements Tuple {
  // Constants and other static fields
  private static final long serialVersionUID = -9060373114328210742L;
  
  // Constructors
  public Vector3fExt() { super(); }
  public Vector3fExt(Tuple3f tuple3f) { super(tuple3f); }
  public Vector3fExt(Tuple3d tuple3d) { super(tuple3d); }
  public Vector3fExt(float x, float y, float z) { super(x, y, z); }
  public Vector3fExt(float[] fs) { super(fs); }
  /**
   * Each double is narrowed to float; values past the float range become infinity.
   */
  public Vector3fExt(double[] ds) { super((float)(ds[0]),(float)(ds[1]),(float)(ds[2])); }
  
  // Getters
  @Override public double getXd() { return this.x; }
  @Override public double getYd() { return this.y; }
  @Override public double getZd() { return this.z; }
  @Override public float getXf() { return this.x; }
  @Override public float getYf() { return this.y; }
  @Override public float getZf() { return this.z; }
  
  // Setters
  @Override public void setXd(double x) { this.x = (float) x; }
  @Override public void setYd(double y) { this.y = (float) y; }
  @Override public void setZd(double z) { this.z = (float) z; }
  @Override public void setXf(float x) { this.x = x; }
  @Override public void setYf(float y) { this.y = y; }
  @Override public void setZf(float z) { this.z = z; }
  
  // Methods delegating to the superclass
  @Override public float computeLengthF() { return super.length(); }
  /**
   * Float result without a square root, so (3,4,0) gives 25.
   */
  @Override public float computeLengthSquaredF() { return super.lengthSquared(); }
  // A double vector is converted to float precision before normalizing
  @Override public void normalizeFromF(Tuple v1) { Counter2[] records = RecordHolder.getRecords();
    // Normalizes a copy of the argument into this vector, so (0,3,4) becomes (0,0.6,0.8). A zero
    // vector gives NaN, and any other Tuple type fails the Vector3fExt cast with
    // ClassCastException.
    if(v1 instanceof Vector3dExt) { super.normalize(new Vector3fExt((Vector3dExt) v1)); if(records != null) { return; } }
    else { super.normalize((Vector3fExt) v1); } }

  // Other methods
  @Override public boolean isApproxEqual(ClickEvent c) { return super.epsilonEquals(c.asVector3f(), 1e-07f); }
  /**
   * Null gives null; the float getters are read, so a double-backed source loses precision.
   */
  public static Vector3fExt copyOf(Tuple o) { return (o == null)? null 
  : new Vector3fExt(o.getXf(), o.getYf(), o.getZf()); }  
}
