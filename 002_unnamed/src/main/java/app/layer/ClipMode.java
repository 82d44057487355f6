package app.layer;

/**
 * How a clipping volume acts on a layer: not at all, excluding what is inside, or isolating it.
 */
public enum ClipMode {
    EXCLUDE,
    ISOLATE,
    NONE;
}
