package unnamed;

/**
 * Rounds a direction to the resolution of the encoded normals (NormalMapEncoder): the result is the packed normal that
 * point records store.
 */
public final class VectorRounding {

    private VectorRounding() {
    }

    /**
     * The direction (x, y, z), which need not be of unit length, packed as NormalMapEncoder packs normals, with this
     * detail level (levels above the encoder's highest are clamped to it; level 0 marks "no normal").
     */
    public static int round(double x, double y, double z, int level) {
        // Only an exact zero is rejected. NaN components pass this test.
        if (x == 0 && y == 0 && z == 0) {
            throw new IllegalArgumentException("zero vector has no direction");
        }
        return NormalMapEncoder.encodeDirection(x, y, z, level);
    }
}
