package geometry;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Vector2f;

import unnamed.Counter2;

/**
 * Float 2D vector whose coordinates can also be read and written as double through
 * AbstractDockable.
 */
public class Vector2fExt extends Vector2f implements AbstractDockable {
  // Constants and other static fields
  private static final long serialVersionUID = 7657952100211680048L;
  
  // Constructors
  public Vector2fExt() { super(); }
  public Vector2fExt(Tuple2f tuple2f) { super(tuple2f); }
  public Vector2fExt(Tuple2d tuple2d) { super(tuple2d); }
  public Vector2fExt(float x, float y) { super(x, y); }
  public Vector2fExt(float[] fs) { super(fs); }
  /**
   * Reads only the first two entries and narrows each to float.
   */
  public Vector2fExt(double[] ds) { super((float)(ds[0]), (float)(ds[1])); }
  
  // Getters
  @Override public double getXd() { return this.x; }
  @Override public double getYd() { return this.y; }
  @Override public float getXf() { return this.x; }
  @Override public float getYf() { return this.y; }
  
  // Setters
  @Override public void setXd(double x) { this.x = (float) x; }
  @Override public void setYd(double y) { this.y = (float) y; }
  @Override public void setXf(float x) { this.x = x; }
  @Override public void setYf(float y) { this.y = y; }
  
  // Methods delegating to the superclass
  @Override public float computeLengthF() { return super.length(); }
  @Override public float computeLengthSquaredF() { return super.lengthSquared(); }
  @Override public void normalizeSelfF() { super.normalize(); }
  // A double vector is converted to float precision before normalizing
  @Override public void normalizeFromF(AbstractDockable v1) { Counter2[] records = RecordHolder.getRecords();
    // Normalizes a copy of the argument into this vector: (3, 4) becomes (0.6, 0.8), and a zero
    // vector gives NaN. Any type other than the two Ext vectors fails the Vector2fExt cast below with
    // ClassCastException.
    if(v1 instanceof Vector2dExt) { super.normalize(new Vector2fExt((Vector2dExt) v1)); return; }
    super.normalize((Vector2fExt) v1); }
  /**
   * The cast selects Tuple2f.scale(float). Without it, the call would resolve back to this method
   * and recurse.
   */
  @Override public void scale(double s1) { scale((float) s1); }
  /**
   * Returns null for null. Copies through the float getters, so a double source loses precision.
   */
  public static Vector2fExt copyOf(AbstractDockable o) { return (o == null)? null 
  : new Vector2fExt(o.getXf(), o.getYf()); } 
}
