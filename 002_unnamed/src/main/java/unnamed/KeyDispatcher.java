package unnamed;

import java.awt.KeyEventDispatcher;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * The application-wide keys of an item action handler: Ctrl+Z undoes and Ctrl+Y (or Ctrl+Shift+Z) redoes the last
 * change of the active document, wherever the focus is.
 */
public class KeyDispatcher implements KeyEventDispatcher {

    private final ItemActionHandler handler;

    public KeyDispatcher(ItemActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (handler == null || e.getID() != KeyEvent.KEY_PRESSED || (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0) {
            return false;
        }
        boolean shift = (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0;
        if (e.getKeyCode() == KeyEvent.VK_Z && !shift) {
            handler.undoAction();
            return true;
        }
        if (e.getKeyCode() == KeyEvent.VK_Y || (e.getKeyCode() == KeyEvent.VK_Z && shift)) {
            handler.redoAction();
            return true;
        }
        return false;
    }
}
