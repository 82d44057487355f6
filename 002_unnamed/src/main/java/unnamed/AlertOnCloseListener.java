/*
 * Hands each close request to a new WindowCloseHandler for this frame, which decides whether the
 * window may close.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AlertOnCloseListener extends WindowAdapter {
    final CommandFrame owner;

    AlertOnCloseListener(CommandFrame frame) {
        this.owner = frame;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        new WindowCloseHandler(this.owner).windowClosing(e);
    }
}
