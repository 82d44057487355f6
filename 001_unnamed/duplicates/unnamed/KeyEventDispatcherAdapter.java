package unnamed;

import java.awt.KeyEventDispatcher;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * The application-wide keys of the focus key controller, wherever the focus is: Ctrl with
 * {@link FocusKeyController#KEY_CODE_A} closes the edit of the active view, Ctrl with
 * {@link FocusKeyController#KEY_CODE_B} draws it again, and Ctrl+Shift with
 * {@link FocusKeyController#KEY_CODE_A} opens the tool panels.
 */
public class KeyEventDispatcherAdapter implements KeyEventDispatcher {

    private final FocusKeyController controller;

    public KeyEventDispatcherAdapter(FocusKeyController controller) {
        this.controller = controller;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Only key presses with Ctrl held are handled. Everything else, including a null
        // controller, returns false so normal dispatch continues.
        if (controller == null || e.getID() != KeyEvent.KEY_PRESSED
                || (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0) {
            return false;
        }
        boolean shift = (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0;
        if (e.getKeyCode() == FocusKeyController.KEY_CODE_A) {
            if (shift) {
                controller.initPanels();
            } else {
                controller.closeActiveEditor();
            }
            // Returning true consumes the key, so the focused component never sees it.
            return true;
        }
        // Ctrl+Shift with KEY_CODE_B is not handled and passes through.
        if (e.getKeyCode() == FocusKeyController.KEY_CODE_B && !shift) {
            controller.refreshActiveEditor();
            return true;
        }
        return false;
    }
}
