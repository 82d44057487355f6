/*
 * Ignores window closing events for the import dialog, since its handler body is empty.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class NoOpCloseListener extends WindowAdapter {
    final ImportDialog owner;

    NoOpCloseListener(ImportDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {

    }
}
