/*
 * Cancels the key entry dialog when its window close button is pressed.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ShutdownOnCloseListener extends WindowAdapter {
    final KeyEntryDialog owner;

    ShutdownOnCloseListener(KeyEntryDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.cancel();
    }
}
