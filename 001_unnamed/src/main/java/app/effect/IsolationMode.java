package app.effect;

/**
 * How a selection restricts what is shown: not at all, only the selection, or all but the selection.
 */
public enum IsolationMode {
    NONE,
    ISOLATE,
    EXCLUDE;

    /** The name of the mode as shown: its constant name in lower case. */
    public String getLabel() {
        // The root locale keeps lower-casing the same under any default locale.
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
