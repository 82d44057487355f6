package unnamed;

import geometry.Point3dExt;

/**
 * The region of a query as seen in a view: which points it holds.
 */
public interface EntityModel {

    /** whether the point, in the frame's coordinates, lies in the region */
    boolean containsPoint(Point3dExt point, Projector3 frame);
}
