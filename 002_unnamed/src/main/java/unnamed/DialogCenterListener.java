/*
 * Centres a settings dialog over its owner each time it is shown, or on the screen when it has no
 * owner; hiding it does nothing.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DialogCenterListener
    extends ComponentAdapter {

  DialogCenterListener(SettingsDialog2 dialog) {
    this.dialog = dialog;
  }

  @Override
  public void componentShown(ComponentEvent e) {
    dialog.setLocationRelativeTo(dialog.getOwner());
  }

  @Override
  public void componentHidden(ComponentEvent e) {
  }

  final SettingsDialog2 dialog;
}
