/*
 * Disposes the popup dialog when the user asks to close its window, which releases the window's
 * native resources.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingCleanupListener extends WindowAdapter {
    final PopupDialog owner;

    WindowClosingCleanupListener(PopupDialog popupDialog) {
        this.owner = popupDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.dispose();
    }
}
