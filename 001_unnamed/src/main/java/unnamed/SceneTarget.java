package unnamed;

import geometry.Matrix4dExt;

import java.util.function.Predicate;

/**
 * What a scene element stands for: it tells which points belong to it (as a filter) and whether it lies inside,
 * touches or holds a place, given the transform from the element's scene to the scene asked about.
 */
public interface SceneTarget extends Predicate<PositionedColor>, ItemKey {

    /** True when the whole target, moved by transform, lies inside box. */
    boolean isInside(BoundingBox2 box, Matrix4dExt transform);

    /** True when the target, moved by transform, has a part inside box. */
    boolean intersects(BoundingBox2 box, Matrix4dExt transform);

    /** True when the target, moved by transform, holds the point. */
    boolean containsPoint(double x, double y, double z, Matrix4dExt transform);

    /** Whether the target, where it stands, lies inside box (INCLUDED), has a part in it (PARTIALLY) or none (EXCLUDED). */
    default Containment getContainment(BoundingBox2 box) {
        // A null transform tests the target where it stands.
        if (isInside(box, null)) {
            return Containment.INCLUDED;
        }
        // Inside is checked first, so a target wholly inside the box reports INCLUDED, never
        // PARTIALLY.
        return intersects(box, null) ? Containment.PARTIALLY : Containment.EXCLUDED;
    }
}
