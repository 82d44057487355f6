/*
 * Ends the whole process with status 0 once the main window has closed, that is, after it has been
 * disposed.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosedExitListener extends WindowAdapter {
    final MainWindow owner;

    WindowClosedExitListener(MainWindow mainWindow) {
        this.owner = mainWindow;
    }

    @Override
    public void windowClosed(WindowEvent arg0) {
        System.exit(0);
    }
}
