/*
 * On closing, stores the name dialog's current value under its key, then disposes the dialog.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingSaveListener extends WindowAdapter {
    final NameDialog owner;

    WindowClosingSaveListener(NameDialog editorDialog) {
        this.owner = editorDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // The store runs only when the dialog is not yet saved and a key exists; otherwise just
        // the dispose runs.
        if (!this.owner.saved && this.owner.key != null) {
            new Attributes2(this.owner.key, this.owner.owner).store(this.owner.key, this.owner.getValue());
        }
        this.owner.dispose();
    }
}
