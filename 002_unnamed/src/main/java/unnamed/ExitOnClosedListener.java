/*
 * Ends the whole JVM with status 0 once this window has been closed.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnClosedListener extends WindowAdapter {
    final MainFrame4 owner;

    ExitOnClosedListener(MainFrame4 shell) {
        this.owner = shell;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        System.exit(0);
    }
}
