/*
 * Models a perspective view volume whose apex is the eye and whose axis runs down camera-space -z,
 * keeping a world-to-camera matrix and its inverse side by side. Both constructors and
 * setTransform end in updateFrustum, which turns the two half-angles and the near and far
 * distances into tangent slopes, six outward plane equations in camera space, camera- and
 * world-space corner boxes, cross-section polygons and a cached wireframe in the default color.
 * The sphere, point, box, classify and distance queries first move world input into camera space
 * through worldToCamera and then test it against those planes or slopes. The Java 3D helpers hang
 * the wireframe under a TransformGroup carrying cameraToWorld, and updateBranchGroup refreshes
 * such a group after the frustum moves.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Point2;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;
import geometry.Vector4dExt;

import annotations.NonNull;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple3d;

/**
 * Defines a volume that represents a perspective frustum.
 * Holds the wireframe geometry, the bounding planes and the corners.
 */
public class PerspectiveFrustum implements ViewVolume {

  /**
   * Slots of frustumPlanes as updateFrustum fills them: 0 near, 1 far, 2 left, 3 top, 4 right, 5
   * bottom.
   */
  private static final int                PLANE_INDEX_0                     = 0;
  private static final int                PLANE_INDEX_1                     = 1;
  private static final int                PLANE_INDEX_2                     = 2;
  private static final int                PLANE_INDEX_3                     = 3;
  private static final int                PLANE_INDEX_4                     = 4;
  private static final int                PLANE_INDEX_5                     = 5;
  private static final int                PLANE_INDEX_6                     = 6;
  /**
   * Camera-space axes: the camera looks down -z with +y up, and getForward, getUp and
   * getEyePosition map these constants through cameraToWorld.
   */
  public static final  Vector3Ext         FORWARD                           = new Vector3Ext(
      0.0, 0.0, -1.0);
  public static final  Vector3Ext         UP                                = new Vector3Ext(
      0.0, 1.0, 0.0);
  public static final  Vector3Ext         DOWN                              = new Vector3Ext(
      0.0, -1.0, 0.0);
  public static final  Vector3Ext         RIGHT                             = new Vector3Ext(
      1.0, 0.0, 0.0);
  public static final  Vector3Ext         LEFT                              = new Vector3Ext(
      -1.0, 0.0, 0.0);
  /**
   * Eye point given to the camera-space projector in updateFrustum, one unit down the view axis.
   */
  public static final  Point3dExt         DEFAULT_VIEW_POINT                = new Point3dExt(
      0.0, 0.0, -1.0);
  public static final  Point3dExt         ORIGIN                            = new Point3dExt(
      0.0, 0.0, 0.0);
  public static final  Color             DEFAULT_COLOR                     = Color.ORANGE;

  /**
   * Set only in the constructors from the full angles and the near and far distances;
   * updateFrustum and setTransform leave it as it is.
   */
  private Matrix4dExt              projectionMatrix;
  /**
   * Each path that changes one of these two matrices (both constructors and setTransform)
   * recomputes the other by inversion, so they stay inverses of each other.
   */
  private Matrix4dExt              cameraToWorld;
  private Matrix4dExt              worldToCamera;

  // The view angle is the total angle across (2*horizontalFov).
  private double                   horizontalFov;
  /**
   * Like horizontalFov, this is a half-angle in radians; the full vertical angle is twice this
   * value.
   */
  private double                   verticalFov;

  /**
   * Positive distances along the view axis, so the near and far planes sit at camera z =
   * -nearDistance and z = -farDistance; the projection matrix divides by farDistance -
   * nearDistance, so the two must differ.
   */
  private double                   nearDistance;
  private double                   farDistance;
  /**
   * The eight frustum corners, as a box in camera space (localCorners) and, after mapping through
   * cameraToWorld, in world space (worldCorners).
   */
  private BoundingBox2             localCorners;
  private BoundingBox2             worldCorners;
  /**
   * Wireframe built once per updateFrustum in DEFAULT_COLOR; createBranchGroup reuses it when that
   * color is requested, and updateBranchGroup always installs it.
   */
  private List<Geometry>           wireframeGeometry;
  /**
   * Opaque caller data; nothing in this class reads it.
   */
  private Object                   userData;
  /**
   * Cross-section polygons at distance 1 and at the near distance, with their areas cached by
   * updateFrustum so callers need not recompute them.
   */
  private Pivot                    unitSection, nearSection;
  private double                   unitSectionArea, nearSectionArea;
  /**
   * Camera-space projector used by projectToPlane and unprojectPoint; both return null until
   * updateFrustum has created it.
   */
  private Projector                projector;
  // The six planes of the frustum in camera space.
  private Vector4dExt[]            frustumPlanes;
  /**
   * tan of each half-angle, i.e. half the section width or height per unit of depth; a 45-degree
   * half-angle gives 1.0, so at depth 10 the half-width is 10.
   */
  private double                   halfWidthSlope, halfHeightSlope;



  public Pivot getUnitSection() {
    return this.unitSection;
  }

  public Pivot getNearSection() {
    return this.nearSection;
  }

  public double getUnitSectionArea() {
    return this.unitSectionArea;
  }

  public double getNearSectionArea() {
    return this.nearSectionArea;
  }

  public void setUserData(Object userData) {
    this.userData = userData;
  }

  public Object getUserData() {
    return this.userData;
  }

  public double getNearDistance() {
    return this.nearDistance;
  }

  public double getFarDistance() {
    return this.farDistance;
  }

  public Matrix4dExt getCameraToWorld() {
    return this.cameraToWorld;
  }

  public Matrix4dExt getWorldToCamera() {
    return this.worldToCamera;
  }

  /**
   * Maps the camera-space -z axis into world space, giving the world direction the frustum points
   * along.
   */
  public Vector3Ext getForward() {
    Vector3Ext forward = new Vector3Ext(FORWARD);
    this.cameraToWorld.transform(forward);
    return forward;
  }

  public Point3dExt getEyePosition() {
    Point3dExt eye = new Point3dExt(ORIGIN);
    this.cameraToWorld.transform(eye);
    return eye;
  }

  public Vector3Ext getUp() {
    Vector3Ext up = new Vector3Ext(UP);
    this.cameraToWorld.transform(up);
    return up;
  }

  /**
   * Returns the angles of this viewer's field of view.
   * <p>
   * NB: The returned values are in RADIANS not degrees!
   * <p>
   *
   * @return a point whose coordinates indicate the angle across in radians
   * of the field of view on each axis.
   */
  public Point22 getFieldOfView() {
    // Doubles the stored half-angles; half-angles of pi/4 and pi/6 give (pi/2, pi/3).
    return new Point22((2 * this.horizontalFov), (2 * this.verticalFov));
  }

  /**
   * Projects a world point onto the near plane.
   *
   * @param pt a point in world coordinates
   * @return a point on the near plane. If the point lies in front of the
   * near plane or beyond the far plane then the response will be null.
   */
  public Point22 projectToPlane(Point3dExt pt) {
    // Returns null for a null point, or when the projector is not yet built.
    if (pt != null && this.projector != null) {
      Point3dExt pp = new Point3dExt(pt);
      this.worldToCamera.transform(pp);
      Point3dExt pj = this.projector.projectPoint(pp);

      // Keeps only projections whose camera-space z lies between the near and far planes; with
      // near 1 and far 100, z = -50 passes while z = -0.5 and z = -150 give null.
      if (pj.z <= -this.nearDistance && pj.z >= -this.farDistance) {
        Point3dExt p = VectorMath.transformPoint(pj.x, pj.y, pj.z, 0.0, 0.0,
            -this.nearDistance, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0);
        return p != null ? new Point22(p.x, p.y) : null;
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * "Unprojecting" takes screen coordinates and gets the corresponding 3D "world" point.
   *
   * @param pt screen coordinates
   * @return 3d "world" point
   */
  public Point3dExt unprojectPoint(Point22 pt) {
    // The projector yields a camera-space point, which cameraToWorld then carries into world
    // space; a null point gives null.
    if (pt != null && this.projector != null) {
      Point3dExt p = this.projector.unproject(pt.x, pt.y, 0.0);
      Point3dExt wp = new Point3dExt(p);
      this.cameraToWorld.transform(wp);
      return wp;
    } else {
      return null;
    }
  }

  @Override
  public boolean equals(Object obj) {
    // A non-frustum object falls back to Object.equals, which is false for any object of another
    // type and for null.
    if (!(obj instanceof PerspectiveFrustum)) {
      return super.equals(obj);
    } else {
      PerspectiveFrustum other = (PerspectiveFrustum) obj;
      // Two frustums are equal when their world-to-camera matrices and full field-of-view angles
      // match; near and far distances play no part.
      return !this.worldToCamera.equals(other.worldToCamera) ? false
          : !this.getFieldOfView().equals(other.getFieldOfView()) ? false
              : true;
    }
  }

  /**
   * horizontalFov and verticalFov are half-angles in radians, so passing pi/4 describes a
   * 90-degree view across.
   */
  public PerspectiveFrustum(Point3dExt eye, Vector3Ext forward, Vector3Ext up,
      double horizontalFov, double verticalFov, double nearDistance,
      double farDistance) {
    this.horizontalFov = horizontalFov;
    this.verticalFov = verticalFov;
    this.nearDistance = nearDistance;
    this.farDistance = farDistance;
    // The view matrix is built from the eye, up and forward vectors in that argument order, and
    // cameraToWorld is its inverse.
    this.worldToCamera = VectorMath.createViewMatrix(eye, up, forward);
    this.cameraToWorld = ArrayUtil.invert(this.worldToCamera);
    // The projection matrix takes the full angles, and createProjectionMatrix halves them again
    // before taking the tangent.
    this.projectionMatrix = createProjectionMatrix(2.0 * horizontalFov,
        2.0 * verticalFov, nearDistance, farDistance);
    this.updateFrustum();
  }

  /**
   * Copies the angles, distances and projection of src, optionally moving the copy by tr; src is
   * not changed.
   */
  public PerspectiveFrustum(PerspectiveFrustum src, Matrix4dExt tr) {
    this.horizontalFov = src.horizontalFov;
    this.verticalFov = src.verticalFov;
    this.nearDistance = src.nearDistance;
    this.farDistance = src.farDistance;
    this.cameraToWorld = new Matrix4dExt(src.cameraToWorld);
    if (tr != null) {
      // tr goes first in the array handed to ArrayUtil.multiply, composed with the copied
      // camera-to-world matrix.
      this.cameraToWorld = ArrayUtil.multiply(new Matrix4dExt[]{tr, this.cameraToWorld});
    }

    // The inverse is taken from the combined matrix, so worldToCamera reflects tr as well.
    this.worldToCamera = ArrayUtil.invert(this.cameraToWorld);
    this.projectionMatrix = new Matrix4dExt(src.projectionMatrix);
    this.updateFrustum();
  }

  /**
   * Builds the wireframe geometry of the frustum in the given color.
   */
  private List<Geometry> buildWireframe(Color color) {
    // These are twice the tangent slopes, so the extents below work out to slope times distance;
    // with slope 1 and near 2 the near face reaches 2 units on each side.
    double totalHorzAngle = 2.0 * this.halfWidthSlope;
    double totalVertAngle = 2.0 * this.halfHeightSlope;
    int[] flags = PathGeometry.getMarker();
    double nearHeight = 0.5 * totalHorzAngle * this.nearDistance;
    double nearWidth = 0.5 * totalVertAngle * this.nearDistance;
    double farHeight = 0.5 * totalHorzAngle * this.farDistance;
    double farWidth = 0.5 * totalVertAngle * this.farDistance;
    // The far face of the drawing is capped at 50 units: a far distance of 1000 draws the far
    // rectangle at depth 50, while a far distance of 20 draws it at 20.
    double aheadDistance = Math.min(this.farDistance, 50.0);
    Projector viewProjector = new Projector();
    viewProjector.setTranslation(0.0, 0.0, -aheadDistance);
    viewProjector.setOrientation(LEFT, UP, false, false);
    Projector clippingProjector = new Projector();
    clippingProjector.setTranslation(0.0, 0.0, -this.nearDistance);
    clippingProjector.setOrientation(RIGHT, UP, false, false);
    Projector farProjector = new Projector();
    farProjector.setTranslation(0.0, 0.0, -this.farDistance);
    farProjector.setOrientation(LEFT, UP, false, false);
    // Near corners go counter-clockwise from (-x, -y); the far projector uses the LEFT
    // orientation, so its x inputs are given in mirrored order.
    Point3dExt[] corners = new Point3dExt[]{
        clippingProjector.unproject(-nearHeight, -nearWidth, 0.0),
        clippingProjector.unproject(nearHeight, -nearWidth, 0.0),
        clippingProjector.unproject(nearHeight, nearWidth, 0.0),
        clippingProjector.unproject(-nearHeight, nearWidth, 0.0),
        farProjector.unproject(farHeight, -farWidth, 0.0),
        farProjector.unproject(-farHeight, -farWidth, 0.0),
        farProjector.unproject(-farHeight, farWidth, 0.0),
        farProjector.unproject(farHeight, farWidth, 0.0)};
    // The near rectangle of the drawing uses the first four corners.
    List<Point3dExt> nearPerimeter = new ArrayList<>();
    for (int i = 0; i < 4; ++i) {
      nearPerimeter.add(corners[i]);
    }

    List<Point3dExt> farPerimeter = new ArrayList<>();
    // The far rectangle of the drawing is rebuilt at aheadDistance with the same slopes, so it
    // keeps the frustum's shape at the capped depth.
    double lateralRayLength = 0.5 * totalHorzAngle * aheadDistance;
    double verticalRayLength = 0.5 * totalVertAngle * aheadDistance;
    farPerimeter.add(viewProjector.unproject(lateralRayLength, -verticalRayLength,
        0.0));
    farPerimeter.add(viewProjector.unproject(-lateralRayLength, -verticalRayLength,
        0.0));
    farPerimeter.add(viewProjector.unproject(-lateralRayLength, verticalRayLength,
        0.0));
    farPerimeter.add(viewProjector.unproject(lateralRayLength, verticalRayLength,
        0.0));
    List<Geometry> result = Builder.buildFrame(nearPerimeter, farPerimeter, color);
    return result;
  }

  public double getAspectRatio() {
    // Ratio of the tangent slopes; equal half-angles give 1.0, and a vertical half-angle of 0
    // makes the divisor 0 and the result infinite or NaN.
    return this.halfWidthSlope / this.halfHeightSlope;
  }

  /**
   * Creates corners and geometry objects for the current field of view.
   */
  public void updateFrustum() {
    // Tangents of the half-angles give the half-extents at any depth: near and far half-sizes are
    // the tangent times the distance.
    double Fov = Math.tan(this.horizontalFov);
    double vFov = Math.tan(this.verticalFov);
    double horizontalWidth = 2 * Fov;
    double verticalHeight = 2 * vFov;
    double horzSliceHalf = 0.5 * horizontalWidth * this.nearDistance;
    double vertSliceHalf = 0.5 * verticalHeight * this.nearDistance;
    double farSliceHalf = 0.5 * horizontalWidth * this.farDistance;
    double farVertHalf = 0.5 * verticalHeight * this.farDistance;
    this.halfWidthSlope = 0.5 * horizontalWidth;
    int[] flags = PathGeometry.getMarker();
    this.halfHeightSlope = 0.5 * verticalHeight;
    // A new projector is made on each call, so any projector state set earlier is dropped.
    this.projector = new Projector();
    this.projector.setEye((Tuple3d) DEFAULT_VIEW_POINT);
    this.projector.setOrientation(RIGHT, UP, false, false);
    this.frustumPlanes = new Vector4dExt[6];
    this.wireframeGeometry = this.buildWireframe(Color.ORANGE);
    // Unit directions along the left, right, top and bottom edges of the frustum through the eye;
    // each lies in a coordinate plane, so it is perpendicular to the UP or RIGHT axis it is
    // crossed with.
    Vector3Ext p1 = new Vector3Ext(-this.halfWidthSlope, 0.0, -1.0);
    p1.normalize();
    Vector3Ext p2 = new Vector3Ext(this.halfWidthSlope, 0.0, -1.0);
    p2.normalize();
    Vector3Ext p3 = new Vector3Ext(0.0, this.halfHeightSlope, -1.0);
    p3.normalize();
    Vector3Ext p4 = new Vector3Ext(0.0, -this.halfHeightSlope, -1.0);
    p4.normalize();
    // Near plane (0,0,1,near) is zero at z = -near and negative beyond it; far plane (0,0,-1,-far)
    // is zero at z = -far and negative nearer the eye, so negative means inside.
    this.frustumPlanes[PLANE_INDEX_0] = new Vector4dExt(0.0, 0.0, 1.0, -VectorMath.dot(0.0, 0.0,
        -this.nearDistance, 0.0, 0.0, 1.0));
    this.frustumPlanes[PLANE_INDEX_1] = new Vector4dExt(0.0, 0.0, -1.0, -VectorMath.dot(0.0, 0.0,
        -this.farDistance, 0.0, 0.0, -1.0));
    // Each side normal is a unit vector pointing outward through the eye, hence w = 0. For slope s
    // the left normal works out to (-1, 0, s)/sqrt(1+s^2), which is zero at (-s, 0, -1) and
    // negative at (0, 0, -1).
    Vector3Ext planeNrm = VectorMath.cross(UP, p1);
    this.frustumPlanes[PLANE_INDEX_2] = new Vector4dExt(planeNrm.x, planeNrm.y, planeNrm.z, 0.0);
    planeNrm = VectorMath.cross(p2, UP);
    this.frustumPlanes[PLANE_INDEX_4] = new Vector4dExt(planeNrm.x, planeNrm.y, planeNrm.z, 0.0);
    planeNrm = VectorMath.cross(RIGHT, p3);
    this.frustumPlanes[PLANE_INDEX_3] = new Vector4dExt(planeNrm.x, planeNrm.y, planeNrm.z, 0.0);
    planeNrm = VectorMath.cross(LEFT, p4);
    this.frustumPlanes[PLANE_INDEX_5] = new Vector4dExt(planeNrm.x, planeNrm.y, planeNrm.z, 0.0);
    int index = 0;
    // Corners 0 to 3 lie on the near plane and 4 to 7 on the far plane, in the same order as in
    // buildWireframe.
    Point3dExt[] corners = new Point3dExt[8];
    Projector clippingProjector = new Projector();
    clippingProjector.setTranslation(0.0, 0.0, -this.nearDistance);
    clippingProjector.setOrientation(RIGHT, UP, false, false);
    Projector farProjector = new Projector();
    farProjector.setTranslation(0.0, 0.0, -this.farDistance);
    farProjector.setOrientation(LEFT, UP, false, false);
    corners[index++] = clippingProjector.unproject(-horzSliceHalf, -vertSliceHalf,
        0.0);
    corners[index++] = clippingProjector.unproject(horzSliceHalf, -vertSliceHalf,
        0.0);
    corners[index++] = clippingProjector.unproject(horzSliceHalf, vertSliceHalf,
        0.0);
    corners[index++] = clippingProjector.unproject(-horzSliceHalf, vertSliceHalf,
        0.0);
    corners[index++] = farProjector.unproject(farSliceHalf, -farVertHalf, 0.0);
    corners[index++] = farProjector.unproject(-farSliceHalf, -farVertHalf, 0.0);
    corners[index++] = farProjector.unproject(-farSliceHalf, farVertHalf, 0.0);
    corners[index++] = farProjector.unproject(farSliceHalf, farVertHalf, 0.0);
    this.localCorners = new BoundingBox2();
    this.localCorners.setCorners(corners);
    this.worldCorners = new BoundingBox2();
    int cornerCount = corners.length;
    if (flags != null) {
      LabelStore.setLabels(new String[3]);
    }
    // The world box is grown one transformed corner at a time, so it bounds the frustum in world
    // space.
    for (int i = 0; i < cornerCount; ++i) {
      Point3dExt lp = corners[i];
      Point3dExt wp = new Point3dExt(lp);
      this.cameraToWorld.transform(wp);
      this.worldCorners.addPoint((Point2) wp);
    }

    // Sections take the full angles; createSection halves them again, so the unit section's
    // extents equal the tangent slopes.
    this.unitSection = createUnitSection(2.0 * this.horizontalFov,
        2.0 * this.verticalFov, 0.0);
    this.unitSectionArea = this.unitSection.getArea();
    this.nearSection = createSection(2.0 * this.horizontalFov, 2.0 * this.verticalFov,
        this.nearDistance, 0.0);
    this.nearSectionArea = this.nearSection.getArea();
  }

  /**
   * Returns the width of one pixel at unit distance when the horizontal
   * field of view spans the given number of pixels.
   */
  public double getPixelSize(int targetSize) {
    // With a half-angle of pi/4 and 800 pixels: 2 * tan(pi/4) / 800 = 0.0025.
    return computePixelSize(this.getFieldOfView().x, targetSize);
  }

  public static double computePixelSize(double fov, int targetSize) {
    // Width of the section at unit distance, 2 * tan(fov / 2), split evenly over targetSize
    // pixels; a targetSize of 0 divides by zero.
    return 2.0 * Math.tan(fov / 2.0) / (double) targetSize;
  }

  public BranchGroup createDefaultBranchGroup() {
    Appearance appearance = new Appearance();
    LineAttributes lineAttributes = new LineAttributes();
    lineAttributes.setLineWidth(5.0F);
    appearance.setLineAttributes(lineAttributes);
    BranchGroup result = this.createBranchGroup(appearance, DEFAULT_COLOR);
    return result;
  }

  /**
   * Creates and returns a BranchGroup showing the frustum's wireframe.
   *
   * @param appearance The appearance that this BranchGroup will use.
   * @param color      The color of the line drawings.
   * @return A BranchGroup for a TransformGroup with a child Shape3D node.
   */
  public BranchGroup createBranchGroup(Appearance appearance, Color color) {
    // Capabilities allow the group to be detached and its children changed while live, and allow
    // updateBranchGroup to rewrite the transform and geometry later.
    BranchGroup result = new BranchGroup();
    result.setCapability(BranchGroup.ALLOW_DETACH);
    result.setCapability(Group.ALLOW_CHILDREN_WRITE);
    result.setCapability(Group.ALLOW_CHILDREN_EXTEND);
    // The wireframe is built in camera space, so this TransformGroup places it in the world.
    TransformGroup tg = ArrayUtil.toTransformGroup(this.cameraToWorld);
    tg.setCapability(Group.ALLOW_CHILDREN_WRITE);
    tg.setCapability(Group.ALLOW_CHILDREN_EXTEND);
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    tg.setCapability(Node.ALLOW_PICKABLE_WRITE);
    result.addChild(tg);
    Shape3D shape = new Shape3D();
    shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
    shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
    // Both the shape and the group carry this frustum, so a pick on the shape or a lookup on the
    // group leads back to it.
    shape.setUserData(this);
    shape.setPickable(true);
    if (appearance != null) {
      shape.setAppearance(appearance);
    }

    // Only the default color reuses the cached geometry; any other color builds a new wireframe on
    // each call.
    List<Geometry> variable = color.equals(DEFAULT_COLOR) ? this.wireframeGeometry
        : this.buildWireframe(color);
    Builder.setGeometry(shape, variable);
    tg.addChild(shape);
    result.setUserData(this);
    return result;
  }

  /**
   * Updates branch group's transform group and geometry.
   *
   * @param result The BranchGroup to be updated.
   */
  public void updateBranchGroup(BranchGroup result) {
    // Expects the layout made by createBranchGroup: child 0 is the TransformGroup, whose child 0
    // is the Shape3D.
    TransformGroup tg = (TransformGroup) result.getChild(0);
    Transform3D tform = new Transform3D();
    tform.set(this.cameraToWorld);
    tg.setTransform(tform);
    // Geometry is swapped for the cached default-color wireframe only when the group's stored
    // frustum differs from this one under equals; the transform is refreshed in every case.
    if (!this.equals(result.getUserData())) {
      Shape3D shape = (Shape3D) tg.getChild(0);
      Builder.setGeometry(shape, this.wireframeGeometry);
    }

  }

  public boolean intersectsSphereAt(double x, double y, double z,
      double radius) {
    // World center to camera space, then the per-plane test; this answers true whenever no single
    // plane separates the sphere.
    Point3dExt p = this.toCameraSpaceCoords(x, y, z);
    return this.isSphereInside(p.x, p.y, p.z, radius);
  }

  public boolean intersectsSphere(Point3dExt center, double radius) {
    return center != null ? this.intersectsSphereAt(center.x, center.y, center.z,
        radius) : false;
  }

  private boolean isInFrontOfNear(double px, double py, double pz) {
    // With near 1, a point at z = -2 gives -1 and passes, while z = -0.5 gives 0.5 and fails.
    double dist = VectorMath.planeDistance(px, py, pz, this.frustumPlanes[PLANE_INDEX_0]);
    return dist <= 0.0;
  }

  private boolean isSphereInside(double px, double py, double pz,
      double radius) {
    int[] flags = PathGeometry.getMarker();

    // Signed distances are true distances because every plane normal is unit length.
    for (int i = 0; i < 6; ++i) {
      Vector4dExt plane = this.frustumPlanes[i];
      if (plane != null || flags != null) {
        double dist = VectorMath.planeDistance(px, py, pz, plane);
        // A center farther than the radius outside any one plane puts the whole sphere outside.
        if (dist > radius) {
          return false;
        }
      }
    }

    return true;
  }

  private boolean isPointInside(double x, double y, double z) {
    // A point is tested as a sphere of radius 0.
    Point3dExt p = this.toCameraSpaceCoords(x, y, z);
    return this.isSphereInside(p.x, p.y, p.z, 0.0);
  }

  public boolean intersectsVolume(BoundingBox2 box) {
    // An invalid box yields false; otherwise the box is moved into camera space, where the planes
    // live.
    return !BoundingBox2.isValid(box) ? false : this.overlapsVolume(box.transform(this.worldToCamera));
  }

  public boolean overlapsVolume(BoundingBox2 box) {
    int[] flags = PathGeometry.getMarker();
    Point3dExt min = box.getMin();
    Point3dExt max = box.getMax();

    for (int i = 0; i < 6; ++i) {
      Vector4dExt plane = this.frustumPlanes[i];
      if (plane != null || flags != null) {
        // Picks the box corner farthest against the plane's outward normal; if even that corner is
        // outside, the whole box is. For the near plane (normal +z, near 1) and z from -0.5 to
        // -0.2, min z = -0.5 gives 0.5 > 0, so the box is rejected.
        double x = plane.x > 0.0 ? min.x : max.x;
        double y = plane.y > 0.0 ? min.y : max.y;
        double z = plane.z > 0.0 ? min.z : max.z;
        double planeDist = VectorMath.planeDistance(x, y, z, plane);
        if (planeDist > 0.0) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Builds a matrix from the eye position and the orthonormal basis derived
   * from the given direction and up vectors.
   *
   * @param eyePos position of the imaginary camera
   * @param eyeDir direction the camera is pointing
   * @param upDir  up direction of the camera
   * @return transformation matrix containing the basis change
   **/
  public static Matrix4dExt createViewMatrix(Point3dExt eyePos,
      Vector3Ext eyeDir,
      Vector3Ext upDir) {
    // Normalized direction v0, negated normalized up v2, and their cross product v1 make the
    // basis; up is not made perpendicular to the direction first, and a direction parallel to up
    // leaves v1 with no direction.
    Vector3Ext v0 = new Vector3Ext(eyeDir);
    v0.normalize();
    Vector3Ext v2 = new Vector3Ext(upDir);
    v2.normalize();
    v2.negate();
    Vector3Ext v1 = VectorMath.cross(v0, v2);
    v1.normalize();
    return ArrayUtil.fromBasis(eyePos, v1, v0, v2);
  }

  private static Matrix4dExt createProjectionMatrix(double horizFov,
      double vertFov,
      double zNear,
      double zFar) {

    Matrix4dExt projectionMatrix = new Matrix4dExt();
    // Focal scales from the half-angles; a 90-degree full angle gives 1 / tan(pi/4) = 1.
    double d1 = 1.0 / Math.tan(horizFov * 0.5);
    double d2 = 1.0 / Math.tan(vertFov * 0.5);
    projectionMatrix.m00 = d1;
    projectionMatrix.m11 = d2;
    // Depth maps to 0 at z = -zNear and 1 at z = -zFar after dividing by w = -z; with near 1 and
    // far 100 both m22 and m23 are about -1.0101.
    projectionMatrix.m22 = -zFar / (zFar - zNear);
    projectionMatrix.m23 = -zFar * zNear / (zFar - zNear);
    projectionMatrix.m32 = -1.0;
    projectionMatrix.m33 = 0.0;
    return projectionMatrix;
  }

  private Point3dExt toCameraSpace(Point3dExt source) {
    return this.toCameraSpaceCoords(source.x, source.y, source.z);
  }

  private Point3dExt toCameraSpaceCoords(double x, double y, double z) {
    Point3dExt result = new Point3dExt(x, y, z);
    this.worldToCamera.transform(result);
    return result;
  }

  @Override
  public boolean containsPoint(double x, double y, double z) {
    return this.isPointInside(x, y, z);
  }

  @Override
  public double distanceToFrustum(double x, double y, double z) {
    // Depth d is the distance in front of the eye along the view axis.
    double cx = ArrayUtil.transformX(x, y, z, 1.0, this.worldToCamera);
    double cy = ArrayUtil.transformY(x, y, z, 1.0, this.worldToCamera);
    double cz = ArrayUtil.transformZ(x, y, z, 1.0, this.worldToCamera);
    double d = -cz;
    // At or behind the eye the result is the straight distance to the apex.
    if (d <= 0.0) {
      return Math.sqrt(cx * cx + cy * cy + cz * cz);
    } else {
      // Overshoots are measured along x and y at the point's own depth: slope 1, near 1, far 100
      // and camera point (3, 0, -2) give d = 2, extraX = 1, extraY = 0, extraZ = 0, so 1.0 rather
      // than the distance to the slanted face.
      double extraX = Math.max(Math.abs(cx) - this.halfWidthSlope * d, 0.0);
      double extraY = Math.max(Math.abs(cy) - this.halfHeightSlope * d, 0.0);
      double extraZ = 0.0;
      if (d < this.nearDistance) {
        extraZ = this.nearDistance - d;
      } else if (d > this.farDistance) {
        extraZ = d - this.farDistance;
      }

      return Math.sqrt(extraX * extraX + extraY * extraY + extraZ * extraZ);
    }
  }

  @Override
  public Transform getTransform() {
    return new Transform(this.cameraToWorld);
  }

  @Override
  public void setTransform(Transform value) {
    // The matrix returned by getCameraToWorld is updated in place, so references held to it see
    // the new value; the inverse and all derived data are rebuilt.
    this.cameraToWorld.set(value);
    this.worldToCamera = ArrayUtil.invert(this.cameraToWorld);
    this.updateFrustum();
  }

  @Override
  public boolean pickRay(float originX, float originY, float originZ,
      boolean even) {
    throw new UnsupportedFeatureException();
  }

  @Override
  public Point3fExt getApexPoint() {
    // Null when the local corner box is invalid; otherwise the box's apex is moved to world space
    // and narrowed to floats.
    if (!BoundingBox2.isValid(this.localCorners)) {
      return null;
    }

    Point3dExt p = this.localCorners.getApex();
    Point3dExt wp = new Point3dExt(p);
    this.cameraToWorld.transform(wp);
    Point3fExt result = new Point3fExt(wp);
    return result;
  }

  @Override
  public Transform createPickGeometry(Matrix4dExt tform, ConfigMap modes,
      boolean flag, boolean flag1,
      boolean flag2) {

    // Picking is not supported on this volume; these calls throw.
    throw new UnsupportedOperationException();
  }

  @Override
  public Transform createPickGeometryBasic(Matrix4dExt tform, ConfigMap modes,
      boolean flag, boolean flag1) {
    throw new UnsupportedOperationException();
  }

  @Override
  public BoundingBox2 getWorldCorners() {
    return this.worldCorners;
  }

  @Override
  public BoundingBox2 getLocalCorners() {
    return this.localCorners;
  }

  @Override
  public List<Point3dExt> getIntersectionPoints(Point3dExt p1) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Containment classify(BoundingBox2 box) {
    int[] flags = PathGeometry.getMarker();
    // Invalid boxes are excluded outright; a box passing the plane test is then checked corner by
    // corner.
    if (!BoundingBox2.isValid(box)) {
      return Containment.EXCLUDED;
    } else {
      boolean overlap = this.overlapsVolume(box.transform(this.worldToCamera));
      if (!overlap) {
        return Containment.EXCLUDED;
      } else {
        // The frustum is convex, so if all eight corners lie inside, the whole box does; one
        // corner outside makes it partial.
        for (int i = 0; i < 8; ++i) {
          Point3dExt c = box.getCorner(i, false);
          if (!this.intersectsSphereAt(c.x, c.y, c.z, 0.0)) {
            return Containment.PARTIALLY;
          }
        }

        return Containment.INCLUDED;
      }
    }
  }

  @Override
  public boolean mightIntersect(BoundingBox2 box) {
    return this.intersectsVolume(box);
  }

  /**
   * Transforms the eight corners of the supplied cube into camera space and
   * projects them onto the near plane; the resulting polygon is combined
   * with the near section.
   *
   * @param cube   cube volume to project
   * @param result polygon to be populated with the combined polygon. It will
   *               be reset (cleared) before use.
   * @return false if a corner is not on the inner side of the near plane,
   * else true
   */
  public boolean projectVolume(BoundingBox2 cube, Pivot result) {
    // The result is cleared first, so an early false return leaves it empty.
    result.clear();
    Pivot polygon = new Pivot();
    Point3dExt temp = new Point3dExt();
    int[] flags = PathGeometry.getMarker();

    for (int i = 0; i < 8; ++i) {
      Point3dExt cp = this.toCameraSpace(cube.getCorner(i, false));
      // Any corner not at or beyond the near plane stops the projection.
      if (!this.isInFrontOfNear(cp.x, cp.y, cp.z)) {
        return false;
      }

      VectorMath.transformPointInto(cp.x, cp.y, cp.z, 0.0, 0.0,
          -this.nearDistance, 0.0, 0.0, 1.0, 0.0, 0.0,
          0.0, temp);
      polygon.addPoint(temp.x, temp.y);
    }

    // The polygon of the eight projected corners is combined with the near section into result.
    Pivot.combine(polygon, this.nearSection, result);
    return true;
  }

  private static Pivot createUnitSection(double horizontalFov,
      double verticalFov,
      double z) {
    // A unit section for full angles of pi/2 each gets half-extents tan(pi/4) = 1.
    return createSection(horizontalFov, verticalFov, 1.0, z);
  }

  /**
   * Creates the "cross-section" of this frustum at the given scale using
   * the supplied horizontal and vertical FOV values.
   *
   * @param horizontalFov horizontal angle across
   * @param verticalFov   vertical angle across
   * @param scale         distance at which the half extents are taken
   * @param dist          extra extent added to the section
   * @return the section polygon, starting at the origin
   */
  private static Pivot createSection(double horizontalFov, double verticalFov,
      double scale, double dist) {
    Pivot result = new Pivot();
    // Starts at the origin, then adds corners at scale times the tangent of each half-angle, then
    // at dist on both axes.
    result.addPoint(0.0, 0.0);
    result.addCorners(scale * Math.tan(horizontalFov / 2.0),
        scale * Math.tan(verticalFov / 2.0));
    result.addCorners(dist, dist);
    return result;
  }

  /**
   * These overrides present the frustum as an isolated leaf: no neighbors, no children, zero
   * levels and depth, not empty and no links; setNeighbor discards its argument.
   */
  @Override
  public Landmark getNeighbor(int side) {
    return null;
  }

  @Override
  public Landmark getNeighborAt(int side) {
    return null;
  }

  @Override
  public int getChildCount() {
    return 0;
  }

  @Override
  public int getLevelCount() {
    return 0;
  }

  @Override
  public boolean isEmptyNode() {
    return false;
  }

  @Override
  public boolean hasLink(int a) {
    return false;
  }

  @Override
  public int getDepth() {
    return 0;
  }

  @Override
  public void setNeighbor(int dir, @NonNull Landmark node) { }
}
