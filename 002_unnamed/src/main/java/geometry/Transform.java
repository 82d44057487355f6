package geometry;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Matrix4f;

/**
 * A 4x4 affine transform in float precision. Converts to and from the double Matrix4dExt.
 */
public class Transform extends Matrix4f {
  private static final long serialVersionUID = 1L;

  // Constructors
  /** The identity transform. */
  public Transform() { super(); setIdentity(); }
  public Transform(Matrix4f m1) { super(m1); }
  public Transform(Matrix4d m1) { super(m1); }
  /** Reads sixteen values in row-major order. */
  public Transform(float[] values) { super(values); }
  /** Reads sixteen values in row-major order. */
  public Transform(double[] values) {
    super();
    for (int r = 0; r < 4; r++) {
      for (int c = 0; c < 4; c++) { setElement(r, c, (float) values[r * 4 + c]); }
    }
  }

  /** Copies this transform into a new double matrix. */
  public Matrix4dExt toMatrix() {
    Matrix4dExt m = new Matrix4dExt();
    m.set(this);
    return m;
  }

  /** The sixteen values in row-major order, one row per line. */
  public String describe() {
    StringBuilder sb = new StringBuilder();
    for (int r = 0; r < 4; r++) {
      sb.append('[');
      for (int c = 0; c < 4; c++) {
        if (c > 0) { sb.append(", "); }
        sb.append(getElement(r, c));
      }
      sb.append(']');
      if (r < 3) { sb.append('\n'); }
    }
    return sb.toString();
  }

  /**
   * Combines two estimates of the same matrix into one: the element-wise mean of m1 and m2, with
   * the bottom row kept as m1's.
   */
  public static Matrix4dExt combine(Matrix4dExt m1, Matrix4dExt m2) {
    Matrix4dExt out = new Matrix4dExt(m1);
    for (int r = 0; r < 3; r++) {
      for (int c = 0; c < 4; c++) { out.setElement(r, c, (m1.getElement(r, c) + m2.getElement(r, c)) / 2.0); }
    }
    return out;
  }
}
