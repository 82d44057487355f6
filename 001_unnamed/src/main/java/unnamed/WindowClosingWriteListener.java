/*
 * Closing the settings dialog's window hands the whole closing decision to the dialog's
 * requestClose method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingWriteListener extends WindowAdapter {
    final SettingsDialog owner;

    WindowClosingWriteListener(SettingsDialog ed) {
        this.owner = ed;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.requestClose();
    }
}
