package geometry;

/**
 * A 4D vector whose coordinates can be read and written in double or float precision (the vector
 * counterpart of {@link Injected}).
 */
public interface Config2 extends ClickEvent {
  /**
   * Redeclares the three ClickEvent getters and adds w; implementations supply both precisions for
   * all four.
   */
  double getXd();
  double getYd();
  double getZd();
  double getWd();
  float getXf();
  float getYf();
  float getZf();
  float getWf();

  void setXd(double x);
  void setYd(double y);
  void setZd(double z);
  void setWd(double w);
  void setXf(float x);
  void setYf(float y);
  void setZf(float z);
  void setWf(float w);

  float computeLengthF();
  float computeLengthSquaredF();

  /** Scales this vector to unit length. */
  void normalizeSelfF();

  /** Sets this vector to v1 scaled to unit length. */
  void normalizeFromF(Config2 v1);

  boolean isApproxEqual(ClickEvent c);
}
