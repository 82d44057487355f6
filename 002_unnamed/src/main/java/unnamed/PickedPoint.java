package unnamed;

import geometry.Point3dExt;

/**
 * A pick that hit a point of the scene but no item: the pick context places an item at the point.
 */
public class PickedPoint extends SampleWrapper {

    public PickedPoint(Point3dExt point) {
        // Starts the wrapper holding just this point.
        add(point);
    }
}
