/*
 * Treats closing the validation dialog's window as cancelling the dialog, through its cancel
 * method, while the opened event does nothing at all.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingJListener extends WindowAdapter {
    final ValidationDialog owner;

    WindowClosingJListener(ValidationDialog jValidationDialog) {
        this.owner = jValidationDialog;
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.cancel();
    }
}
