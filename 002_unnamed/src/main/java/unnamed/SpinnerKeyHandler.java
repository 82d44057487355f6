/*
 * Sends all three kinds of key event for a spinner editor through one method, which decides for
 * each event whether to step the value, restore the original or move focus. Arrow steps happen on
 * press, while cancel and focus moves act on release, so each action fires once per keystroke.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class SpinnerKeyHandler implements KeyListener {
    final SpinnerEditor spinner;

    SpinnerKeyHandler(SpinnerEditor spinner) { this.spinner = spinner; }

    @Override
    public void keyTyped(KeyEvent event) {
        handleKey(event);
    }

    @Override
    public void keyPressed(KeyEvent event) {
        handleKey(event);
    }

    @Override
    public void keyReleased(KeyEvent event) {
        handleKey(event);
    }

    private void handleKey(KeyEvent event) {
        String prefix = LayoutSpecBase.getDefaultPrefix();
        int key = event.getKeyCode();
        boolean up = (key == KeyEvent.VK_UP);
        boolean down = (key == KeyEvent.VK_DOWN);
        boolean isarrow = up | down;
        // Step size: Down gives -1, Ctrl divides by 10 and Shift multiplies by 10, so Ctrl+Up
        // gives 0.1 and Ctrl+Shift+Down gives -1.
        double multiplier = down ? -1 : 1;
        if (event.isControlDown()) {
            multiplier /= 10;
        }
        if (event.isShiftDown()) {
            multiplier *= 10;
        }
        int type = event.getID();

        boolean keyPressed = (type == KeyEvent.KEY_PRESSED);
        boolean escapeKey = key == KeyEvent.VK_ESCAPE;
        boolean resetKey = (key == KeyEvent.VK_Z) && event.isControlDown();
        // Escape or Ctrl+Z restores the model's original value, acting only on release.
        boolean cancelEdit = (escapeKey || resetKey) && type == KeyEvent.KEY_RELEASED;
        boolean endFocus = (type == KeyEvent.KEY_RELEASED) &&
                (key == KeyEvent.VK_ENTER || key == KeyEvent.VK_TAB);
        boolean shiftTabKey = key == KeyEvent.VK_TAB &&
                                event.isShiftDown();

        // Escape also hands focus to the parent, so the field stops editing.
        boolean stopFocus = (type == KeyEvent.KEY_RELEASED) && escapeKey;

        // Arrow events are consumed on press, type and release so no other listener sees them, but
        // the model moves only on press.
        if (isarrow) {
            event.consume();
            if (keyPressed) {
                SpinnerEditor.getModel(spinner).increment(multiplier);
            }
        }
        if (cancelEdit) {
            SpinnerEditor.getModel(spinner).setValue(
                SpinnerEditor.getModel(spinner).getOriginal().getValue());
        }
        if (endFocus) {
            // Shift+Tab moves focus backward, and moves it forward again only when the shared
            // default prefix is null.
            if (shiftTabKey) {
                spinner.transferFocusBackward();
                if (prefix == null) {
                    spinner.transferFocus();
                }
            }
            else {
                spinner.transferFocus();
            }
        }
        if (stopFocus) {
            spinner.getParent().requestFocusInWindow();
        }
    }
}
