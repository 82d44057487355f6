package unnamed;

/**
 * Mouse events a selection observer listens to.
 */
public enum MouseMode {
    MOUSE_CLICK,
    MOUSE_HOVER,
    MOUSE_ANY
}
