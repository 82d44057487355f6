/*
 * Treats the window close button as cancel on the share dialog; nothing happens when the window
 * opens.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class JOnCloseListener extends WindowAdapter {
    final ShareDialog owner;

    JOnCloseListener(ShareDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.cancel();
    }
}
