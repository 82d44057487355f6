/*
 * Hands the window's close request to the dialog's requestClose method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class StopOnCloseListener extends WindowAdapter {
    final SettingsDialog3 owner;

    StopOnCloseListener(SettingsDialog3 dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowClosing(WindowEvent paramWindowEvent) {
        this.owner.requestClose();
    }
}
