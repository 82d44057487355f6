package unnamed;

/**
 * How a fade goes: the opacity as a function of the elapsed share of its time.
 */
public enum FadeKind {
    /** from transparent to opaque */
    FADE_IN,
    /** from opaque to transparent */
    FADE_OUT,
    /** in during the first half, out during the second */
    FADE_IN_OUT;

    /**
     * @param t elapsed share of the fade time, 0 to 1 (clamped)
     * @return the opacity, 0 to 1
     */
    public float alphaAt(float t) {
        float x = Math.max(0f, Math.min(1f, t));
        switch (this) {
            case FADE_IN:
                return x;
            case FADE_OUT:
                return 1f - x;
            case FADE_IN_OUT:
            default:
                return x < 0.5f ? 2f * x : 2f * (1f - x);
        }
    }
}
