package unnamed;

/**
 * The six ranges a track may move in: three translations and three rotations. The ranges are
 * also reachable in that order as first to sixth.
 */
public class Limits {

    /** Default half range of a translation. */
    public static final double TRANSLATION_RANGE = 100.0;
    /** Default half range of a rotation, in degrees. */
    public static final double ROTATION_RANGE = 180.0;

    /**
     * The helpers run for each new Limits, so every instance owns its own six Limit objects.
     */
    public final Limit translationX = translation("X");
    public final Limit translationY = translation("Y");
    public final Limit translationZ = translation("Z");
    public final Limit rotationX = rotation("X");
    public final Limit rotationY = rotation("Y");
    public final Limit rotationZ = rotation("Z");

    /**
     * Aliases of the same objects, not copies: changing first changes translationX.
     */
    public final Limit first = translationX;
    public final Limit second = translationY;
    public final Limit third = translationZ;
    public final Limit fourth = rotationX;
    public final Limit fifth = rotationY;
    public final Limit sixth = rotationZ;

    private static Limit translation(String axis) {
        // Defaults: -100 to 100 with major ticks every 20.
        return new Limit("Translation " + axis, -TRANSLATION_RANGE, TRANSLATION_RANGE, TRANSLATION_RANGE / 5.0,
                true, true);
    }

    private static Limit rotation(String axis) {
        // Defaults: -180 to 180 degrees with major ticks every 45.
        return new Limit("Rotation " + axis, -ROTATION_RANGE, ROTATION_RANGE, ROTATION_RANGE / 4.0, true, true);
    }

    /** The six ranges in their order. */
    public Limit[] toArray() {
        // A new array on each call, holding the shared Limit objects.
        return new Limit[] { first, second, third, fourth, fifth, sixth };
    }
}
