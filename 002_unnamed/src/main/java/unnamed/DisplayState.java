package unnamed;

/**
 * Whether a textured shape is shown.
 */
public enum DisplayState {
    HIDDEN,
    SHOWN
}
