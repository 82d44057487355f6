/*
 * Closes the frame's controller when the user asks to close the window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DisposeOnCloseListener extends WindowAdapter {
    final MainFrame3 owner;

    DisposeOnCloseListener(MainFrame3 frame) {
        this.owner = frame;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.controller.close();
    }
}
