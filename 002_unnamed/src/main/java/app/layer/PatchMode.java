package app.layer;

/**
 * How publishing patches the layer imagery: not at all, with a demo patch, with a flattened
 * high-quality demo, by augmenting it, or virtually.
 */
public enum PatchMode {
    DISABLED,
    DEMO_PATCH,
    DEMO_HQ_FLATTEN,
    AUGMENT,
    VIRTUAL;

    /** Readable name: the constant's words, first letter upper case ("Demo hq flatten"). */
    public String getName() {
        // ROOT locale keeps the lower-casing the same in every default locale.
        String words = name().replace('_', ' ').toLowerCase(java.util.Locale.ROOT);
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }
}
