package app.effect;

/**
 * Ways of producing a patch effect.
 */
public enum EffectMode {
    DEMO_PATCH,
    DEMO_HQ_FLATTEN,
    PROJECT_BB_BERNARD,
    EYE_BASED,
    VIRTUAL,
    AUGMENT,
    /** No patch effect: styles of this mode fall back to the virtual preset. */
    DISABLED;

    /** Readable name: words of the constant in lower case. */
    public String getLabel() {
        // Underscores become spaces before the first letter is raised: DEMO_PATCH gives "Demo
        // patch".
        String n = name().replace('_', ' ').toLowerCase(java.util.Locale.ROOT);
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }
}
