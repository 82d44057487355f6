/*
 * Sends the window close button to the dialog's closeDialog method; the open handler does nothing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClosePromptListener extends WindowAdapter {
    final LicenseDialog owner;

    ClosePromptListener(LicenseDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.closeDialog();
    }
}
