/*
 * Clears the context's window field once its window has closed, so the context stops holding the
 * closed window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClearWindowRefOnCloseListener extends WindowAdapter {
    final AppContext5 owner;

    ClearWindowRefOnCloseListener(AppContext5 context) {
        this.owner = context;
    }

    @Override
    public void windowClosed(WindowEvent paramWindowEvent) {
        this.owner.window = null;
    }
}
