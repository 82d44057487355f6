package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the hand cursor while the mouse is over the help button of a {@link ZoomPanel}, and the default cursor
 * again when it leaves.
 */
class HelpHoverListener extends MouseAdapter {

  private final ZoomPanel panel;

  HelpHoverListener(ZoomPanel panel) {
    this.panel = panel;
  }

  @Override
  public void mouseEntered(MouseEvent event) {
    panel.setHandCursor();
  }

  @Override
  public void mouseExited(MouseEvent event) {
    // Sets the default cursor, not whatever cursor the panel had before the mouse entered.
    panel.restoreDefaultCursor();
  }
}
