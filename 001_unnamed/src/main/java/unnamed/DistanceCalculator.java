package unnamed;

import geometry.Point3dExt;

/**
 * The distance from a viewpoint to a node of a point tree: to the sphere around the node's box, 0 when the viewpoint
 * is inside it.
 */
public final class DistanceCalculator {

    private final double distance;

    private DistanceCalculator(double distance) {
        this.distance = distance;
    }

    /** Measures the distance from the viewpoint to the node. */
    public static DistanceCalculator measure(Point3dExt viewpoint, DataNode2 node) {
        // Measured once at creation; later moves of the viewpoint or node do not change it.
        return new DistanceCalculator(node.distanceTo(viewpoint.x, viewpoint.y, viewpoint.z));
    }

    public double getDistance() {
        return distance;
    }
}
