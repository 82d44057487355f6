/*
 * Closes the license dialog through its closeDialog method when the user asks to close the window;
 * opening does nothing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseOnlyWindowListener extends WindowAdapter {

  final LicenseDialog owner;

  CloseOnlyWindowListener(LicenseDialog owner) {
    this.owner = owner;
  }

  @Override
  public void windowOpened(WindowEvent e) {}

  @Override
  public void windowClosing(WindowEvent e) {
    owner.closeDialog();
  }

}
