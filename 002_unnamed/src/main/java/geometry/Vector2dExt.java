package geometry;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Vector2d;

import unnamed.Counter2;

/**
 * Double 2D vector whose coordinates can also be read and written as float through
 * AbstractDockable.
 */
public class Vector2dExt extends Vector2d implements AbstractDockable {
  // Constants and other static fields
  private static final long serialVersionUID = -5235292775665234315L;
  
  // Constructors
  public Vector2dExt() { super(); }
  public Vector2dExt(Tuple2d tuple2d) { super(tuple2d); }
  public Vector2dExt(Tuple2f tuple2f) { super(tuple2f); }
  public Vector2dExt(double x, double y) { super(x, y); }
  public Vector2dExt(double[] ds) { super(ds); }
  public Vector2dExt(float[] fs) { super(fs[0], fs[1]); }
  
  // Getters
  @Override public double getXd() { return x; }
  @Override public double getYd() { return y; }
  /**
   * Narrowing may lose precision, and values beyond float range become infinity.
   */
  @Override public float getXf() { return (float) this.x; }
  @Override public float getYf() { return (float) this.y; }
  
  // Setters
  @Override public void setXd(double x) { this.x = x; }
  @Override public void setYd(double y) { this.y = y; }
  @Override public void setXf(float x) { this.x = x; }
  @Override public void setYf(float y) { this.y = y; }
  
  // Methods delegating to the superclass
  @Override public double computeLength() { return super.length(); }
  @Override public double computeLengthSquared() { return super.lengthSquared(); }
  @Override public void normalizeSelf() { super.normalize(); }
  // A float vector is converted to double precision before normalizing
  @Override public void normalizeFrom(AbstractDockable v1) { Counter2[] records = RecordHolder.getRecords();
    // Normalizes a copy of the argument into this vector: (3, 4) becomes (0.6, 0.8), and a zero
    // vector gives NaN. Any type other than the two Ext vectors fails the Vector2dExt cast below with
    // ClassCastException.
    if(v1 instanceof Vector2fExt) { super.normalize(new Vector2dExt((Vector2fExt) v1)); return; }
    super.normalize((Vector2dExt) v1); }
  /**
   * Returns null for null. Copies through the double getters, so a float source is widened
   * exactly.
   */
  public static Vector2dExt copyOf(AbstractDockable o) { return (o == null)? null 
  : new Vector2dExt(o.getXd(), o.getYd()); } 
}
