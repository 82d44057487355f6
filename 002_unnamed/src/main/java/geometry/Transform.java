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
      // Entry (r, c) reads values[r * 4 + c], so row 1, column 2 comes from values[6]. Fewer than
      // sixteen values throws; each is narrowed to float.
      for (int c = 0; c < 4; c++) { setElement(r, c, (float) values[r * 4 + c]); }
    }
  }

  /** Copies this transform into a new double matrix. */
  /** Copies the upper 3x3 part of the transform into the double matrix. */
  public void getRotationScale(org.jogamp.vecmath.Matrix3d m) {
    // Only the upper 3x3 block is copied; the translation column and the bottom row are not.
    m.m00 = m00; m.m01 = m01; m.m02 = m02;
    m.m10 = m10; m.m11 = m11; m.m12 = m12;
    m.m20 = m20; m.m21 = m21; m.m22 = m22;
  }

  /** Transforms the vector by the matrix (no translation), in double precision. */
  public void transform(org.jogamp.vecmath.Vector3d v) {
    // The inputs are copied to locals first because each output line would otherwise read an
    // already overwritten component.
    double x = v.x, y = v.y, z = v.z;
    v.x = m00 * x + m01 * y + m02 * z;
    v.y = m10 * x + m11 * y + m12 * z;
    v.z = m20 * x + m21 * y + m22 * z;
  }

  /** Transforms the point by the matrix, translation included, in double precision. */
  public void transform(org.jogamp.vecmath.Point3d p) {
    double x = p.x, y = p.y, z = p.z;
    // w is taken as 1 and the bottom row is not used, so any projective part has no effect here.
    p.x = m00 * x + m01 * y + m02 * z + m03;
    p.y = m10 * x + m11 * y + m12 * z + m13;
    p.z = m20 * x + m21 * y + m22 * z + m23;
  }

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

  /** This transform as seen from base (base inverse times this; a null base is the identity), described on one line. */
  public String describeRelativeTo(Transform base) {
    // The result is base inverse times this; a singular base makes invert throw.
    Transform relative = new Transform((Matrix4f) this);
    if (base != null) {
      Transform inverse = new Transform((Matrix4f) base);
      inverse.invert();
      relative.mul(inverse, this);
    }
    return relative.describe().replace('\n', ' ');
  }

  /**
   * Combines two estimates of the same matrix into one: the element-wise mean of m1 and m2, with
   * the bottom row kept as m1's.
   */
  public static Matrix4dExt combine(Matrix4dExt m1, Matrix4dExt m2) {
    Matrix4dExt out = new Matrix4dExt(m1);
    // r stops at 3, so the bottom row stays m1's while the translation is averaged: 2 and 4 give
    // 3.
    for (int r = 0; r < 3; r++) {
      for (int c = 0; c < 4; c++) { out.setElement(r, c, (m1.getElement(r, c) + m2.getElement(r, c)) / 2.0); }
    }
    return out;
  }

  /** The point as shown: moved by the transform, or by its inverse when inverse is set. */
  public Point3dExt toDisplay(org.jogamp.vecmath.Tuple3f point, boolean inverse) {
    Point3dExt p = new Point3dExt(point);
    transformer(inverse).transform(p);
    return p;
  }

  /** The direction as shown: turned by the transform (without its translation), or by its inverse. */
  public Vector3Ext toDisplay(Normal direction, boolean inverse) {
    Vector3Ext v = new Vector3Ext(direction);
    transformer(inverse).transform(v);
    return v;
  }

  private Transform transformer(boolean inverse) {
    if (!inverse) {
      return this;
    }
    // Inverts a new copy on each call, leaving this transform unchanged; a singular matrix makes
    // invert throw.
    Transform inverted = new Transform(this);
    inverted.invert();
    return inverted;
  }
}
