/*
 * Sends the dialog's window close button to its confirmClose method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CancelOnCloseListener extends WindowAdapter {
    final LanguageDialog owner;

    CancelOnCloseListener(LanguageDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.confirmClose();
    }
}
