/*
 * Extends the vecmath 4x4 double matrix with default, copy, array and Transform constructors. It
 * keeps one key string shared by the whole class, which the static initializer sets if it is still
 * null.
 */
package geometry;

import org.jogamp.vecmath.Matrix4d;

public class Matrix4dExt extends Matrix4d {
  // Constants and other static fields
  private static final long serialVersionUID = 1L;
  private static String key;
  
  // Constructors
  public Matrix4dExt() { super(); }
  public Matrix4dExt(Matrix4dExt m1) { super(m1); }
  public Matrix4dExt(Transform t1) { super(t1); }
  public Matrix4dExt(double[] values) { super(values); }
  
  // Setters
  public static void setKey(String key) { Matrix4dExt.key = key; }
  
  // Getters
  public static String getKey() { return key; }
  
  // Static initializers
  static { if(getKey() == null) { setKey("ds05d"); } }
}
