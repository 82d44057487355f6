package app.layer;

/**
 * How a clipping volume acts on a layer: not at all, excluding what is inside, or isolating it.
 */
public enum ClipMode {
    EXCLUDE,
    ISOLATE,
    NONE;

    /** The name of the mode as shown: its constant name in lower case. */
    public String label() {
        // ROOT locale keeps "exclude" the same in every default locale.
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
