package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener of the reset button of the data editor's filter row: the filter is emptied and the table shows all. */
class ResetListener implements ActionListener {

    final DataEditorPanel owner;

    ResetListener(final DataEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        // Either part may be missing; each is reset only when present.
        if (owner.valueField != null) {
            owner.valueField.setText("");
        }
        if (owner.table != null) {
            // Removing the sorter also drops its filter, so every row shows again.
            owner.table.setRowSorter(null);
        }
    }
}
