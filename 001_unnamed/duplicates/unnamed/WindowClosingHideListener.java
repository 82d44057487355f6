/*
 * Routes the closing event of a scene dialog's window to the dialog's close method, while the
 * opened event does nothing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingHideListener extends WindowAdapter {
    final SceneDialog owner;

    WindowClosingHideListener(SceneDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.close();
    }
}
