package unnamed;

import geometry.Vector3Ext;

/**
 * The directions tried, one after another, when a box or plane is fitted to a set of faces
 * without given end points: the three axes of the world.
 */
public final class Directions {

    /** The unit x, y and z axes. */
    public static final Vector3Ext[] CANDIDATES = {
            new Vector3Ext(1.0, 0.0, 0.0),
            new Vector3Ext(0.0, 1.0, 0.0),
            new Vector3Ext(0.0, 0.0, 1.0)
    };

    /**
     * Only holds the candidate constants; no instances are made.
     */
    private Directions() {
    }
}
