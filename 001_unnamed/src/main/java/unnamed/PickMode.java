package unnamed;

/**
 * What kind of pointer event a pick answers: the default pick, any mouse event, a click or a hover.
 */
public enum PickMode {
    DEFAULT,
    /**
     * Covers every mouse event, clicks and hovers among them.
     */
    MOUSE_ANY,
    MOUSE_CLICK,
    MOUSE_HOVER
}
