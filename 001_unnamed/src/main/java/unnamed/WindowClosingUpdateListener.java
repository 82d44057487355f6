/*
 * Closing the project picker's window calls the picker's cancel method, so closing is handled like
 * a cancel, while the opened event does nothing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingUpdateListener extends WindowAdapter {
    final ProjectPickerDialog owner;

    WindowClosingUpdateListener(ProjectPickerDialog projectPickerDialog) {
        this.owner = projectPickerDialog;
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.cancel();
    }
}
