package unnamed;

import geometry.Point3dExt;

/**
 * The distance from a viewpoint to a tile of a point tree: to the sphere around the tile's box, 0 when the
 * viewpoint is inside it.
 */
public final class HitScorer {

    private final double value;

    private HitScorer(double value) {
        this.value = value;
    }

    /** Measures the distance from the viewpoint to the tile; infinite for a tile without a valid box. */
    public static HitScorer score(Point3dExt viewpoint, TileNode tile) {
        TileBox box = tile.getBoundingBox(true);
        if (!BoundingBox2.isValid(box)) {
            // Infinity puts such tiles after every measured one.
            return new HitScorer(Double.POSITIVE_INFINITY);
        }
        Point3dExt center = box.getCenter();
        double dx = viewpoint.x - center.x;
        double dy = viewpoint.y - center.y;
        double dz = viewpoint.z - center.z;
        // Distance to the centre minus the sphere's radius, at least 0; e.g. 10 from a centre with
        // radius 4 gives 6, 3 gives 0.
        return new HitScorer(Math.max(Math.sqrt(dx * dx + dy * dy + dz * dz) - box.getRadius(), 0.0));
    }

    public double getValue() {
        return value;
    }
}
