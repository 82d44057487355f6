package unnamed;

/**
 * Whether a textured shape is shown.
 */
public enum DisplayState {
    /**
     * HIDDEN is the only state in which the shape is not drawn.
     */
    HIDDEN,
    SHOWN,
    /** Shown, with the outline drawn when sprites are debugged. */
    DEBUG
}
