package unnamed;

/**
 * What dragging with the mouse does to the picked object.
 */
public enum DragMode {
    /**
     * The only mode: the picked object follows the mouse.
     */
    TRANSLATE
}
