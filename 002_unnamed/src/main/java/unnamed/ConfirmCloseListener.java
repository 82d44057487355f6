/*
 * Calls the import dialog's saveAndClose when the user closes its window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ConfirmCloseListener extends WindowAdapter {
    final ImportDialog owner;

    ConfirmCloseListener(ImportDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.saveAndClose();
    }
}
