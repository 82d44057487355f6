/*
 * Clears the owning context's window reference once that window has closed, so the context stops
 * holding a disposed window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosedResetListener extends WindowAdapter {
    final AppContext5 owner;

    WindowClosedResetListener(AppContext5 appContext5) {
        this.owner = appContext5;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        this.owner.window = null;
    }
}
