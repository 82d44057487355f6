package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Vector3Ext;

/**
 * The origin and the direction of a picking ray, which can be moved into the local coordinates of a frame or
 * through a transform.
 */
public class RayAxis {

    public final Point3dExt origin;
    public final Vector3Ext direction;

    public RayAxis(Point3dExt origin, Vector3Ext direction) {
        // Both are copied, so later changes to the given point and vector don't move the ray.
        this.origin = new Point3dExt(origin);
        this.direction = new Vector3Ext(direction);
    }

    /** A copy of the ray in the local coordinates of the frame; a plain copy when there is no frame. */
    public RayAxis toFrame(Projector3 frame) {
        return new RayAxis(Projector3.toLocal(origin, frame), Projector3.toLocal(direction, frame));
    }

    /** Moves the ray through the transform; the direction stays of unit length. */
    public void apply(Matrix4dExt transform) {
        if (transform == null) {
            return;
        }
        transform.transform(origin);
        transform.transform(direction);
        // A zero direction is left as it is, because normalizing it would divide by zero.
        if (direction.length() > 0.0) {
            direction.normalize();
        }
    }
}
