/*
 * Routes typed, pressed and released events through one handler. Arrow keys nudge the spinner's
 * editor. Releasing Escape or Ctrl+Z reverts to the model's initial value. Releasing Enter or Tab
 * moves focus, and releasing Escape also hands focus to the parent.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class SpinnerKeyListener implements KeyListener {
  final FocusAwareField spinner;

  SpinnerKeyListener(FocusAwareField field) {
    spinner = field;
  }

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
    int state = ConfigBase.getState();
    int keyCode = event.getKeyCode();
    boolean up = keyCode == KeyEvent.VK_UP;
    boolean down = keyCode == KeyEvent.VK_DOWN;
    boolean arrow = down || up;
    // Worked example: Down gives -1; with Ctrl it becomes -0.1, and with Ctrl and Shift it becomes
    // -1.0; Up with Shift alone gives 10.
    double step = down ? -1 : 1;
    if (event.isControlDown()) {
      step /= 10.0D;
    }

    if (event.isShiftDown()) {
      step *= 10.0D;
    }

    boolean pressed = event.getID() == KeyEvent.KEY_PRESSED;
    boolean escape = keyCode == KeyEvent.VK_ESCAPE;
    boolean undo = keyCode == KeyEvent.VK_Z && event.isControlDown();
    boolean revert = (escape || undo) && event.getID() == KeyEvent.KEY_RELEASED;
    boolean commit = event.getID() == KeyEvent.KEY_RELEASED && (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_TAB);
    boolean backTab = keyCode == KeyEvent.VK_TAB && event.isShiftDown();
    boolean leave = event.getID() == KeyEvent.KEY_RELEASED && escape;
    if (arrow) {
      // Arrow events are consumed for every event type, but the value moves only on press, so one
      // keystroke adjusts once.
      event.consume();
      if (pressed) {
        FocusAwareField.getEditor(spinner).adjust(step);
      }
    }

    if (revert) {
      FocusAwareField.getEditor(spinner).setValue(FocusAwareField.getEditor(spinner).getModel().getInitialValue());
    }

    if (commit) {
      // Shift+Tab moves focus backward instead of forward.
      if (backTab) {
        spinner.transferFocusBackward();
        if (state == 0) {
          spinner.transferFocus();
        }
      } else {
        spinner.transferFocus();
      }
    }

    // Escape release has already reverted the value above, so leaving happens after the revert.
    if (leave) {
      spinner.getParent().requestFocusInWindow();
    }

  }
}
