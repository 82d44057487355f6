/*
 * Ignores the closing event, so the outcome depends only on the import dialog's default close
 * operation.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingNoOpListener extends WindowAdapter {
    final ImportDialog owner;

    WindowClosingNoOpListener(ImportDialog mapImportPanel) {
        this.owner = mapImportPanel;
    }

    @Override
    public void windowClosing(WindowEvent e) {
    }
}
