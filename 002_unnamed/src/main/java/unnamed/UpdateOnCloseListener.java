/*
 * Cancels the file chooser dialog when its window close button is used; the open handler is empty.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class UpdateOnCloseListener extends WindowAdapter {
    final FileChooserDialog3 owner;

    UpdateOnCloseListener(FileChooserDialog3 dialog) {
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
