/*
 * Builds a pair of view rays, each a point plus a direction, from two screen pixels in a render
 * context, then optionally adjusts them through app configuration. Orthographic views give
 * parallel rays starting at each pixel's point. Other projections give rays from the eye through
 * each pixel. The rays can then be transformed in place or into a new object.
 */
package unnamed;

import annotations.CheckReturnValue;
import annotations.NonNull;
import annotations.Nullable2;

import geometry.ClickEvent;
import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Tuple;
import geometry.Tuple3;
import geometry.Vector3dExt;

/** Pair of points and pair of directions. */
public class ProjectionCorners {
  public Point3dExt startPoint = null;
  public Point3dExt endPoint = null;
  public Vector3dExt startDirection = null;
  public Vector3dExt endDirection = null;

  public Point3dExt getStartPoint() {
    // Yields null unless both the point and the direction of this end are set.
    return startPoint != null && startDirection != null ?
        Geometry2.pointAlong(startPoint, (Tuple) startDirection) : null;
  }

  public Point3dExt getEndPoint() {
    return endPoint != null && endDirection != null ?
        Geometry2.pointAlong(endPoint, (Tuple) endDirection) : null;
  }

  /**
   * Takes its point from the first event and its direction from the second; the end fields stay
   * null.
   */
  public ProjectionCorners(@NonNull ClickEvent start,
      @NonNull ClickEvent end) {
    startPoint = start.getPoint();
    startDirection = end.getVector();
  }

  public ProjectionCorners(@Nullable2 RenderContext context,
      Point22 first,
      Point22 second, AppConfig settings) {
    // A null context leaves all four fields null.
    if (context == null) {
      return;
    }
    initialize(context, first, second, settings);
  }

  private void initialize(RenderContext context, Point22 first,
      Point22 second, AppConfig config) {
    switch (context.getProjection()) {
      case ORTHOGRAPHIC:
        {
          Vector3dExt vector = new Vector3dExt(),
          direction = new Vector3dExt();
          context.getViewOrientation(vector, new Point3dExt(), direction, null);
          // Both directions refer to one object, so changing either changes the other.
          endDirection = startDirection = vector;
          // A null first pixel leaves the end fields unset; the second pixel is required.
          if (first != null) {
            endPoint = context.pixelToPoint((int) first.x, (int) first.y);
          }
          startPoint = context.pixelToPoint((int) second.x, (int) second.y);
          break;
        }
      default:
        {
          if (first != null) {
            endDirection = context.pixelToDirection((int) first.x, (int) first.y, (AppConfig) null);
          }
          startDirection = context.pixelToDirection((int) second.x, (int) second.y, (AppConfig) null);
          // Both rays start at the one eye position object, differing only in direction.
          startPoint = endPoint = context.getEyePosition(null);
          break;
        }}
    // Runs after either branch, so configured values replace the raw ones.
    if (config != null && config.isEnabled()) {
      startPoint = AppConfig.configurePoint(startPoint, config);
      endPoint = AppConfig.configurePoint(endPoint, config);
      startDirection = AppConfig.configureVector(startDirection, config);
      endDirection = AppConfig.configureVector(endDirection, config);
    }
  }

  /** Returns a transformed copy. */
  @CheckReturnValue
  public ProjectionCorners transformed(@Nullable2 Material3 m) {
    ProjectionCorners value = new ProjectionCorners(
        AppConfig.transformPoint(startPoint, m),
        AppConfig.transformVector(startDirection, m));
    value.endPoint = AppConfig.transformPoint(endPoint, m);
    value.endDirection = AppConfig.transformVector(endDirection, m);
    return value;
  }

  /**
   * Changes the objects in place; a null matrix leaves everything unchanged.
   */
  public void transform(@Nullable2 Matrix4dExt m) {
    if (m == null) {
      return;
    }
    if (startPoint != null) {
      m.transform(startPoint);
    }
    if (endPoint != null) {
      m.transform(endPoint);
    }
    if (startDirection != null) {
      m.transform(startDirection);
      // Renormalizing keeps the direction at unit length even when the matrix scales.
      startDirection.normalize();
    }
    if (endDirection != null) {
      m.transform(endDirection);
      endDirection.normalize();
    }
  }
}
