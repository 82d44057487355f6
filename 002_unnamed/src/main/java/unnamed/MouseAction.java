package unnamed;

/**
 * What the mouse did when a hit was recorded.
 */
public enum MouseAction {
    /**
     * Which kind of mouse event the recorded hit came from.
     */
    MOUSE_PRESSED,
    MOUSE_RELEASED,
    MOUSE_CLICKED,
    MOUSE_DRAGGED,
    MOUSE_MOVED
}
