/*
 * On the window close button, empties the password field before closing the dialog; the open event
 * does nothing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClearTextOnCloseListener extends WindowAdapter {
    final PasswordDialog owner;

    ClearTextOnCloseListener(PasswordDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.passwordField.setText("");
        this.owner.closeDialog();
    }
}
