package unnamed;

/**
 * A sample in local (in-plane) coordinates: x and y, with z zero.
 */
public class LocalPoint extends Item {

    public LocalPoint(double x, double y) {
        // Local samples lie in the plane, so z is always zero.
        setPosition(x, y, 0.0);
    }
}
