/*
 * While the window is closing, passes the matrix's current layer to the dialog's onItemRemoved
 * handler.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ReportOnCloseListener extends WindowAdapter {
    final TransformListDialog owner;

    ReportOnCloseListener(TransformListDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.onItemRemoved(this.owner.matrix.getLayer());
    }
}
