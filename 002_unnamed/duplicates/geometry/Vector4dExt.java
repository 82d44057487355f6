package geometry;

import org.jogamp.vecmath.Tuple4d;
import org.jogamp.vecmath.Tuple4f;
import org.jogamp.vecmath.Vector4d;

import unnamed.Counter2;

/**
 * Double 4D vector whose coordinates can also be read and written as float through Config2.
 */
public class Vector4dExt extends Vector4d implements Config2 {
  // Constants and other static fields
  private static final long serialVersionUID = 6612732478829683039L;
  
  // Constructors
  public Vector4dExt() { super(); }
  public Vector4dExt(Tuple4f tuple4f) { super(tuple4f); }
  public Vector4dExt(Tuple4d tuple4d) { super(tuple4d); }
  public Vector4dExt(double x, double y, double z, double w) { super(x, y, z, w); }
  // The record lookup makes sure RecordHolder is initialized
  public Vector4dExt(float[] fs) { super(fs[0], fs[1], fs[2], fs[3]); RecordHolder.getRecords();
    // While Counter2's count is nonzero, each such construction replaces the shared records with a
    // new two-slot array. Records stays non-null, so Point4Ext(double[]) does not count.
    if(Counter2.getCount() != 0) { RecordHolder.setRecords(new Counter2[2]); } }
  /**
   * Reads only indices 0 to 3. A shorter array throws ArrayIndexOutOfBoundsException.
   */
  public Vector4dExt(double[] ds) { super(ds[0], ds[1], ds[2], ds[3]); }
  
  // Getters
  @Override public double getXd() { return this.x; }
  @Override public double getYd() { return this.y; }
  @Override public double getZd() { return this.z; }
  @Override public double getWd() { return this.w; }
  /**
   * Narrowing may lose precision, and values beyond float range become infinity.
   */
  @Override public float getXf() { return (float)(this.x); }
  @Override public float getYf() { return (float)(this.y); }
  @Override public float getZf() { return (float)(this.z); }
  @Override public float getWf() { return (float)(this.w); }
  
  // Setters
  @Override public void setXd(double x) { this.x = x; }
  @Override public void setYd(double y) { this.y = y; }
  @Override public void setZd(double z) { this.z = z; }
  @Override public void setWd(double w) { this.w = w; }
  @Override public void setXf(float x) { this.x = x; }
  @Override public void setYf(float y) { this.y = y; }
  @Override public void setZf(float z) { this.z = z; }
  @Override public void setWf(float w) { this.w = w; }
  
  // Other methods
  @Override public double computeLength() { return super.length(); }
  @Override public double computeLengthSquared() { return super.lengthSquared(); }
  @Override public void normalizeSelf() { super.normalize(); }
  // A float vector is converted to double precision before normalizing
  @Override public void normalizeFrom(Config2 v1) { Counter2[] records = RecordHolder.getRecords();
    // Normalizes a copy of the argument into this vector: (1, 1, 1, 1) becomes (0.5, 0.5, 0.5,
    // 0.5). A zero vector gives NaN.
    if(v1 instanceof Vector4fExt) { super.normalize(new Vector4dExt((Vector4fExt) v1)); return; }
    super.normalize((Vector4dExt) v1); }  
  
  // Other methods
  @Override public boolean isApproxEqual(ClickEvent c) { return false; }
}
