package geometry;

/**
 * A 3D vector whose coordinates can be read and written in double or float precision.
 */
public interface Tuple extends ExportType {
  double getXd();
  double getYd();
  double getZd();
  float getXf();
  float getYf();
  float getZf();

  void setXd(double x);
  void setYd(double y);
  void setZd(double z);
  void setXf(float x);
  void setYf(float y);
  void setZf(float z);

  boolean isApproxEqual(ClickEvent c);

  default double computeLengthSquared() { return getXd() * getXd() + getYd() * getYd() + getZd() * getZd(); }
  default double computeLength() { return Math.sqrt(computeLengthSquared()); }
  /**
   * Squares the float coordinates, so the result can differ slightly from the double length.
   */
  default float computeLengthSquaredF() { return getXf() * getXf() + getYf() * getYf() + getZf() * getZf(); }
  default float computeLengthF() { return (float) Math.sqrt(computeLengthSquaredF()); }

  /** A double-precision copy of this vector. */
  default Vector3dExt toVector() { return new Vector3dExt(getXd(), getYd(), getZd()); }

  /** Reverses this vector in place. */
  default void flip() { setXd(-getXd()); setYd(-getYd()); setZd(-getZd()); }

  /** Scales this vector to unit length in place; a zero vector gives NaN. */
  default void normalize() { normalizeFrom(this); }

  /** Sets this vector to v1 scaled to unit length; a zero vector gives NaN. */
  default void normalizeFrom(Tuple v1) {
    // l is taken before any write and each component reads only its own coordinate, so v1 may be
    // this.
    double l = v1.computeLength();
    setXd(v1.getXd() / l); setYd(v1.getYd() / l); setZd(v1.getZd() / l);
  }
  default void normalizeFromF(Tuple v1) {
    // Same order in float precision; a zero vector gives NaN as in the double version.
    float l = v1.computeLengthF();
    setXf(v1.getXf() / l); setYf(v1.getYf() / l); setZf(v1.getZf() / l);
  }
}
