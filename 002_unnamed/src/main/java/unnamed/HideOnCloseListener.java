/*
 * Calls the viewer dialog's close method when its window close button is used; the open event does
 * nothing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class HideOnCloseListener extends WindowAdapter {
    final SceneViewerDialog owner;

    HideOnCloseListener(SceneViewerDialog dialog) {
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
