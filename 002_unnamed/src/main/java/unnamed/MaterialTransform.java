package unnamed;

import geometry.Vector3dExt;

/**
 * Moves directions between the local spaces of materials.
 */
public final class MaterialTransform {

    private MaterialTransform() {
    }

    /**
     * The direction v, given in the space of the material from, in the space of the material to (turned and scaled,
     * not moved); a copy. A null material stands for the world.
     */
    public static Vector3dExt convert(Vector3dExt v, Material3 from, Material3 to) {
        Vector3dExt result = new Vector3dExt(v);
        if (from == to) {
            return result;
        }
        // Goes through world space: first out of from's space, then into to's. A null side skips
        // its step.
        if (from != null) {
            from.getTransform(false).transform(result);
        }
        if (to != null) {
            to.getTransform(true).transform(result);
        }
        return result;
    }
}
