package unnamed;

import geometry.Axis;
import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import annotations.Generated;
import annotations.NonNull;
import annotations.Nullable2;

public class TransformPair {
  public Point3dExt targetPoint = null;
  public Point3dExt sourcePoint = null;
  public Vector3Ext targetNode = null;
  public Vector3Ext sourceNode = null;

  public Point3dExt getTargetPoint() {
    return (targetPoint != null && targetNode != null) ? VectorMath.movedBy((Point2)targetPoint, (Axis)targetNode) : null;
  }

  public Point3dExt getSourcePoint() {
    return (sourcePoint != null && sourceNode != null) ? VectorMath.movedBy((Point2)sourcePoint, (Axis)sourceNode) : null;
  }

  public TransformPair(@NonNull Point3dExt point, @NonNull Vector3Ext direction) {
    targetPoint = new Point3dExt(point);
    targetNode = new Vector3Ext(direction);
  }

  public TransformPair(@Nullable2 Context context, Point22 sourcePixel, Point22 targetPixel, Projector3 projector) {
    if (context == null)
      return;
    initialize(context, sourcePixel, targetPixel, projector);
  }

  private void initialize(Context context, Point22 sourcePixel, Point22 targetPixel, Projector3 projector) {
    int i = AppContext.d0();

    Vector3Ext vector3Ext1, vector3Ext2;
    switch (context.getProjectionKind()) {

      case ORTHOGRAPHIC:
        vector3Ext1 = new Vector3Ext();
        vector3Ext2 = new Vector3Ext();
        context.fillViewVectors(vector3Ext1, new Point3dExt(), vector3Ext2, null);
        sourceNode = vector3Ext1;
        targetNode = vector3Ext1;
        if (sourcePixel != null)
          sourcePoint = context.pointAtPixel((int)sourcePixel.x, (int)sourcePixel.y);
        targetPoint = context.pointAtPixel((int)targetPixel.x, (int)targetPixel.y);
        // with a non-zero flag the perspective setup below runs as well
        if (i == 0)
          break;
      default:
        if (sourcePixel != null)
          sourceNode = context.rayThroughPixel((int)sourcePixel.x, (int)sourcePixel.y, (Projector3)null);
        targetNode = context.rayThroughPixel((int)targetPixel.x, (int)targetPixel.y, (Projector3)null);
        sourcePoint = context.getEyePoint(null);
        targetPoint = sourcePoint;
        break;
    }
    if (projector != null && projector.hasFrame()) {
      targetPoint = Projector3.toLocal(targetPoint, projector);
      sourcePoint = Projector3.toLocal(sourcePoint, projector);
      targetNode = Projector3.toLocal(targetNode, projector);
      sourceNode = Projector3.toLocal(sourceNode, projector);
    }
  }

  @Generated
  public TransformPair copyTransformed(@Nullable2 Geometry2 geometry) {
    TransformPair transformPair = new TransformPair(Projector3.toLocal(targetPoint, geometry), Projector3.toLocal(targetNode, geometry));
    transformPair.sourcePoint = Projector3.toLocal(sourcePoint, geometry);
    transformPair.sourceNode = Projector3.toLocal(sourceNode, geometry);
    return transformPair;
  }

  public void applyTransform(@Nullable2 Matrix4dExt matrix) {
    if (matrix == null)
      return;
    if (targetPoint != null)
      matrix.transform(targetPoint);
    if (sourcePoint != null)
      matrix.transform(sourcePoint);
    if (targetNode != null) {
      matrix.transform(targetNode);
      targetNode.normalize();
    }
    if (sourceNode != null) {
      matrix.transform(sourceNode);
      sourceNode.normalize();
    }
  }
}
