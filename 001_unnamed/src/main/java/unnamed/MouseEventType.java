package unnamed;

/**
 * Kinds of mouse events handed to pickers.
 */
public enum MouseEventType {
    /**
     * Adding or reordering constants changes their ordinals.
     */
    MOUSE_CLICKED,
    MOUSE_PRESSED,
    MOUSE_RELEASED,
    MOUSE_MOVED,
    MOUSE_DRAGGED,
    MOUSE_WHEEL_MOVED
}
