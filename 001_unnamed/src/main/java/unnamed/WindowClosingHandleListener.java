/*
 * Closing the import dialog's window runs the dialog's save-and-close routine, so the dialog's
 * contents go through saveAndClose instead of being dropped.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingHandleListener extends WindowAdapter {
    final ImportDialog owner;

    WindowClosingHandleListener(ImportDialog mapImportPanel) {
        this.owner = mapImportPanel;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.saveAndClose();
    }
}
