/*
 * Stops the interval dialog's controller when its window is closing, and leaves the window's own
 * close handling unchanged.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingStopListener extends WindowAdapter {
    final IntervalDialog owner;

    WindowClosingStopListener(IntervalDialog IntervalDialog) {
        this.owner = IntervalDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.controller.stop();
    }
}
