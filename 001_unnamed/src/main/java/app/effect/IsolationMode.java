package app.effect;

/**
 * How a selection restricts what is shown: not at all, only the selection, or all but the selection.
 */
public enum IsolationMode {
    NONE,
    ISOLATE,
    EXCLUDE;
}
