package graphics;

/**
 * How a vertex buffer is bound for drawing.
 */
public enum Bindable {
    /** Bound once and drawn as it is, the usual case. */
    STANDARD
}
