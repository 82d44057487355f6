/*
 * Closing the transform dialog's window applies the dialog's changes and closes it, both through
 * the single applyAndClose call.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingMenuListener extends WindowAdapter {
    final TransformDialog owner;

    WindowClosingMenuListener(TransformDialog layoutAddPanel) {
        this.owner = layoutAddPanel;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.applyAndClose();
    }
}
