/*
 * On closing, passes the row editor's current table selection to its part-removed handler, and
 * leaves the close itself to the dialog's default operation.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingDispatchListener extends WindowAdapter {
    final RowEditorDialog owner;

    WindowClosingDispatchListener(RowEditorDialog rowEditorDialog) {
        this.owner = rowEditorDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.owner.onPartRemoved(this.owner.currentTable.getSelection());
    }
}
