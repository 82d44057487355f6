package geometry;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;

/**
 * A value of three coordinates (a point, a vector or a triple of angles) as picked, edited or copied: its
 * components in order, and copies of it as points and vectors.
 */
public interface ClickEvent {

  /**
   * Only the three double getters are abstract; every default method here is built from them.
   */
  double getXd();

  double getYd();

  double getZd();

  /** The first component. */
  default double getFirst() { return getXd(); }

  /** The second component. */
  default double getSecond() { return getYd(); }

  /** The third component. */
  default double getThird() { return getZd(); }

  default Point3d asPoint3d() { return new Point3d(getXd(), getYd(), getZd()); }

  /**
   * Each coordinate is narrowed to float on its own, so values beyond float precision lose digits.
   */
  default Point3f asPoint3f() { return new Point3f((float) getXd(), (float) getYd(), (float) getZd()); }

  default Vector3d asVector3d() { return new Vector3d(getXd(), getYd(), getZd()); }

  default Vector3f asVector3f() { return new Vector3f((float) getXd(), (float) getYd(), (float) getZd()); }

  /** A new point at these coordinates. */
  default Point3dExt toPoint() { return new Point3dExt(getXd(), getYd(), getZd()); }

  /** A new vector of these components. */
  default Vector3dExt toVector() { return new Vector3dExt(getXd(), getYd(), getZd()); }

  /**
   * Like toPoint and toVector, these build a new object on each call from the current coordinates.
   */
  default Point3dExt getPoint() { return toPoint(); }

  default Vector3dExt getVector() { return toVector(); }
}
