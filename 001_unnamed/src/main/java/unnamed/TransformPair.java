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
    return (targetPoint != null && targetNode != null) ? VectorMath.a((Point2)targetPoint, (Axis)targetNode) : null;
  }

  public Point3dExt getSourcePoint() {
    return (sourcePoint != null && sourceNode != null) ? VectorMath.a((Point2)sourcePoint, (Axis)sourceNode) : null;
  }

  public TransformPair(@NonNull Point3dExt point, @NonNull Vector3Ext direction) {
    targetPoint = new Point3dExt(point);
    targetNode = new Vector3Ext(direction);
  }

  public TransformPair(@Nullable2 Context paramContext, Point22 paramPoint221, Point22 paramPoint222, Projector3 paramProjector3) {
    if (paramContext == null)
      return;
    initialize(paramContext, paramPoint221, paramPoint222, paramProjector3);
  }

  private void initialize(Context paramContext, Point22 paramPoint221, Point22 paramPoint222, Projector3 paramProjector3) {
    int i = AppContext.d0();

    Vector3Ext vector3Ext1, vector3Ext2;
    switch (paramContext.b()) {

      case ORTHOGRAPHIC:
        vector3Ext1 = new Vector3Ext();
        vector3Ext2 = new Vector3Ext();
        paramContext.a(vector3Ext1, new Point3dExt(), vector3Ext2, null);
        sourceNode = vector3Ext1;
        targetNode = vector3Ext1;
        if (paramPoint221 != null)
          sourcePoint = paramContext.a((int)paramPoint221.x, (int)paramPoint221.y);
        targetPoint = paramContext.a((int)paramPoint222.x, (int)paramPoint222.y);
        // with a non-zero flag the perspective setup below runs as well
        if (i == 0)
          break;
      default:
        if (paramPoint221 != null)
          sourceNode = paramContext.a((int)paramPoint221.x, (int)paramPoint221.y, (Projector3)null);
        targetNode = paramContext.a((int)paramPoint222.x, (int)paramPoint222.y, (Projector3)null);
        sourcePoint = paramContext.c(null);
        targetPoint = sourcePoint;
        break;
    }
    if (paramProjector3 != null && paramProjector3.hasFrame()) {
      targetPoint = Projector3.toLocal(targetPoint, paramProjector3);
      sourcePoint = Projector3.toLocal(sourcePoint, paramProjector3);
      targetNode = Projector3.toLocal(targetNode, paramProjector3);
      sourceNode = Projector3.toLocal(sourceNode, paramProjector3);
    }
  }

  @Generated
  public TransformPair copyTransformed(@Nullable2 Geometry2 paramGeometry2) {
    TransformPair transformPair = new TransformPair(Projector3.toLocal(targetPoint, paramGeometry2), Projector3.toLocal(targetNode, paramGeometry2));
    transformPair.sourcePoint = Projector3.toLocal(sourcePoint, paramGeometry2);
    transformPair.sourceNode = Projector3.toLocal(sourceNode, paramGeometry2);
    return transformPair;
  }

  public void applyTransform(@Nullable2 Matrix4dExt paramMatrix4dExt) {
    if (paramMatrix4dExt == null)
      return;
    if (targetPoint != null)
      paramMatrix4dExt.transform(targetPoint);
    if (sourcePoint != null)
      paramMatrix4dExt.transform(sourcePoint);
    if (targetNode != null) {
      paramMatrix4dExt.transform(targetNode);
      targetNode.normalize();
    }
    if (sourceNode != null) {
      paramMatrix4dExt.transform(sourceNode);
      sourceNode.normalize();
    }
  }
}
