package unnamed;

import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3fExt;

import java.util.List;

/**
 * A drawn shape as named sequences of points and of the directions at them, read in the shape's own frame or moved
 * by a transform.
 */
public interface PointSequence {

    /** The points of the sequence named key, moved by transform when one is given. */
    List<Point3fExt> getPoints(String key, Transform transform);

    /** The direction at the point of the given index of the sequence named key, moved by transform when given. */
    Vector3fExt getPoint(String key, int index, Transform transform);
}
