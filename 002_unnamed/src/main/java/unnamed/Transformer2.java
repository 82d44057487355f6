package unnamed;

import geometry.Point3dExt;
import geometry.Transform;

/**
 * Applies an item's transform to its points.
 */
public final class Transformer2 {

    private Transformer2() {
    }

    /** The point placed by the transform (a copy; the point itself is left as it is); a copy of it without one. */
    public static Point3dExt apply(Point3dExt point, Transform transform) {
        // The work is done on a new point; with a null transform that point is returned unchanged.
        Point3dExt placed = new Point3dExt(point);
        if (transform != null) {
            transform.transform(placed);
        }
        return placed;
    }
}
