package unnamed;

/**
 * Settings of an effect that can be chosen as a whole: a level (the intensity, in percent), an
 * offset (the radius or size) and whether the option is on. Two presets match when all three are
 * equal.
 */
public interface Preset extends Adjustable {

    /**
     * Intensity and scale both read the level; radius and size both read the offset; both option
     * getters read isEnabled.
     */
    default int getIntensity() {
        return getLevel();
    }

    /** The level as the scale the effect is applied with. */
    default double getScale() {
        // The level is widened unchanged: level 40 gives a scale of 40.0, not 0.4.
        return getLevel();
    }

    default int getRadius() {
        return getOffset();
    }

    default int getSize() {
        return getOffset();
    }

    default boolean isOptionEnabled() {
        return isEnabled();
    }

    default boolean isOption() {
        return isEnabled();
    }

    default boolean matches(Preset other) {
        // Null never matches; level, offset and enabled must all be equal.
        return other != null && other.getLevel() == getLevel() && other.getOffset() == getOffset()
                && other.isEnabled() == isEnabled();
    }
}
