package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;
import geometry.Matrix4dExt;

/**
 * A picking ray that can be moved into the local coordinates of a node's frame and through a pick transform.
 */
public class PickRay extends RayAxis {

    public PickRay(Point3dExt origin, Vector3Ext direction) {
        super(origin, direction);
    }

    /** A copy of the ray in the local coordinates of the frame; a plain copy when there is no frame. */
    public PickRay toLocal(ContextFrame context) {
        if (context == null) {
            return new PickRay(origin, direction);
        }
        Vector3Ext localDirection = new Vector3Ext(direction);
        // The direction goes through the inverse of the frame and is then normalised again, since
        // the inverse may scale it. A zero vector is left as it is, because normalising it would
        // give NaN.
        context.getInverse().transform(localDirection);
        if (localDirection.length() > 0.0) {
            localDirection.normalize();
        }
        return new PickRay(context.toLocal(origin), localDirection);
    }

    /** Moves the ray through the transform (nothing happens for null). */
    public void transform(Matrix4dExt transform) {
        apply(transform);
    }
}
