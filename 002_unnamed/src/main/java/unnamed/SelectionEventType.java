package unnamed;

/**
 * What changed in a view: the selection or the item under the mouse.
 */
public enum SelectionEventType {
    /**
     * Cleared, undefined and repaint events have their own listener callbacks but no constant
     * here.
     */
    SELECTION_CHANGED,
    HOVER_CHANGED
}
