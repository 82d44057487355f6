package unnamed;

import geometry.Vector3Ext;

/**
 * Moves directions between the local spaces of geometries.
 */
public final class SpaceTransform {

    private SpaceTransform() {
    }

    /**
     * The direction v, given in the space of the geometry from, in the space of the geometry to (turned and scaled,
     * not moved); a copy. A null geometry stands for the world.
     */
    public static Vector3Ext convert(Vector3Ext v, Geometry2 from, Geometry2 to) {
        Vector3Ext result = new Vector3Ext(v);
        // The same geometry on both sides (both null included) leaves the copy unchanged.
        if (from == to) {
            return result;
        }
        if (from != null) {
            // Out of from's space into the world first, then from the world into to's space.
            from.getTransform(false).transform(result);
        }
        if (to != null) {
            to.getTransform(true).transform(result);
        }
        return result;
    }
}
