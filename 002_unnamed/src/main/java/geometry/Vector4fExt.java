/*
 * Wraps the vecmath single-precision 4D vector for use through Config2, storing components as
 * float, with double getters widening and double setters narrowing. Length and normalization run
 * in the superclass over all four components. normalizeFromF accepts either this class or
 * Vector4dExt and narrows the latter first. isApproxEqual always answers false.
 */
package geometry;

import org.jogamp.vecmath.Tuple4d;
import org.jogamp.vecmath.Tuple4f;
import org.jogamp.vecmath.Vector4f;

import unnamed.Counter2;

public class Vector4fExt extends Vector4f implements Config2 {
  // Constants and other static fields
  private static final long serialVersionUID = -7320598015698055669L;
  
  // Constructors
  public Vector4fExt() { super(); }
  public Vector4fExt(Tuple4f tuple4f) { super(tuple4f); }
  public Vector4fExt(Tuple4d tuple4d) { super(tuple4d); }
  public Vector4fExt(float x, float y, float z, float w) { super(x, y, z, w); }
  /**
   * Needs at least four entries; extra entries are ignored.
   */
  public Vector4fExt(float[] fs) { super(fs[0], fs[1], fs[2], fs[3]); }
  public Vector4fExt(double[] ds) { super((float) ds[0], (float) ds[1], (float) ds[2], (float) ds[3]); }
  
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
  /**
   * Narrowing cast, so precision beyond float is dropped.
   */
  @Override public void setWd(double w) { this.w = (float) w; }
  
  @Override public void setXf(float x) { this.x = x; }
  @Override public void setYf(float y) { this.y = y; }
  @Override public void setZf(float z) { this.z = z; }
  @Override public void setWf(float w) { this.w = w; }
  
  // Other methods
  @Override public float computeLengthF() { return super.length(); }
  /**
   * Includes w, so (1,2,2,4) gives 25 here and 5 from computeLengthF.
   */
  @Override public float computeLengthSquaredF() { return super.lengthSquared(); }
  /**
   * All four components are scaled, w included, so (1,1,1,1) becomes (0.5,0.5,0.5,0.5); a zero
   * vector gives NaN.
   */
  @Override public void normalizeSelfF() { super.normalize(); }
  // A double vector is converted to float precision before normalizing
  @Override public void normalizeFromF(Config2 v1) { Counter2[] records = RecordHolder.getRecords();
    // A Vector4dExt is narrowed into a new float vector and then normalized into this one, so
    // (0,0,3,4) becomes (0,0,0.6,0.8).
    if(v1 instanceof Vector4dExt) { super.normalize(new Vector4fExt((Vector4dExt) v1)); return; }
    // Any other Config2 type fails this cast with ClassCastException.
    super.normalize((Vector4fExt) v1); }  
  
  // Other methods
  @Override public boolean isApproxEqual(ClickEvent c) { return false; }
}
