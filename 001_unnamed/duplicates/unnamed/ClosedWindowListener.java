/*
 * When the watched window has closed, turns off both shared panels kept in FocusKeyController's
 * static fields, skipping either one that is null.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClosedWindowListener extends WindowAdapter {

  final FocusKeyController owner;

  ClosedWindowListener(FocusKeyController owner) {
    this.owner = owner;
  }

  @Override
  public void windowClosed(WindowEvent e) {
    if(FocusKeyController.primaryPanel != null) {
      FocusKeyController.primaryPanel.setActive(false);
    }
    if(FocusKeyController.secondaryPanel != null) {
      FocusKeyController.secondaryPanel.setActive(false);
    }
  }

}
