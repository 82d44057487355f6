package app.effect;

/**
 * Drawing modes of a shape style.
 */
public enum NotNull2 {
    /**
     * Shares constant names with EffectMode, but not their order.
     */
    DISABLED,
    VIRTUAL,
    DEMO_PATCH,
    DEMO_HQ_FLATTEN
}
