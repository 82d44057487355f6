package unnamed;

import java.awt.KeyEventDispatcher;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * The application-wide keys of an item action handler, wherever the focus is: Ctrl with
 * {@link ItemActionHandler#ACTION_CODE_A} undoes the last change of the active document, Ctrl with
 * {@link ItemActionHandler#ACTION_CODE_B} redoes it, and Ctrl+Shift with {@link ItemActionHandler#ACTION_CODE_A} opens
 * the tool panels.
 */
public class KeyDispatcher implements KeyEventDispatcher {

    private final ItemActionHandler handler;

    public KeyDispatcher(ItemActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Only key presses with Ctrl held are handled; all other events pass on untouched.
        if (handler == null || e.getID() != KeyEvent.KEY_PRESSED || (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0) {
            return false;
        }
        boolean shift = (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0;
        if (e.getKeyCode() == ItemActionHandler.ACTION_CODE_A) {
            if (shift) {
                handler.initialize();
            } else {
                handler.undoAction();
            }
            // Returning true consumes the event, so the focused component never sees it.
            return true;
        }
        // Ctrl+Shift with ACTION_CODE_B is not handled and passes on.
        if (e.getKeyCode() == ItemActionHandler.ACTION_CODE_B && !shift) {
            handler.redoAction();
            return true;
        }
        return false;
    }
}
