/*
 * Tells the context, through onWindowClosed, once its window has finished closing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClosedNotifyListener extends WindowAdapter {
    final AppContext5 owner;

    ClosedNotifyListener(AppContext5 context) {
        this.owner = context;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        this.owner.onWindowClosed();
    }
}
