/*
 * Fills the frame's table when the window first opens, and sends the window close button to the
 * frame's own close method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LifecycleOpenCloseListener extends WindowAdapter {
    final TableExportFrame owner;

    LifecycleOpenCloseListener(TableExportFrame frame) {
        this.owner = frame;
    }

    @Override
    public void windowOpened(WindowEvent paramWindowEvent) {
        this.owner.populateTable();
    }

    @Override
    public void windowClosing(WindowEvent paramWindowEvent) {
        this.owner.close();
    }
}
