package unnamed;

/**
 * Keeps the result panel under the mouse: a panel newly hovered takes the hover state over from the one hovered
 * before, which goes back to its list state.
 */
public class HoverManager {

    private ActionResult hovered;

    /** The panel is hovered now; the one hovered before, if another, is shown in its list state again. */
    public void update(ActionResult panel) {
        ActionResult previous;
        // Only the swap is locked; the old panel is reset after the lock is released.
        synchronized (this) {
            if (panel == hovered) {
                // Hovering the same panel again does nothing; null clears the hover and resets the
                // old panel.
                return;
            }
            previous = hovered;
            hovered = panel;
        }
        if (previous != null) {
            previous.applyState(ButtonState.LIST);
        }
    }

    /** The panel hovered last, or null. */
    public synchronized ActionResult getHovered() {
        return hovered;
    }
}
