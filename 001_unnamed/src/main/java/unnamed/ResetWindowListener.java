/*
 * When the user closes the password dialog's window, clears the password field and then closes the
 * dialog; opening does nothing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ResetWindowListener extends WindowAdapter {

  final PasswordDialog owner;

  ResetWindowListener(PasswordDialog owner) {
    this.owner = owner;
  }

  @Override
  public void windowOpened(WindowEvent e) {}

  @Override
  public void windowClosing(WindowEvent e) {
    owner.passwordField.setText("");
    owner.closeDialog();
  }

}
