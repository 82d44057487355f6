package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Clears the filter of a session panel's route table: the filter text is emptied and all routes are shown.
 */
class PanelFirstButtonListener implements ActionListener {
    final SessionPanel owner;

    PanelFirstButtonListener(final SessionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        // Either field may be null; each is cleared on its own.
        if (owner.valueField != null) {
            owner.valueField.setText("");
        }
        if (owner.table != null) {
            // Dropping the sorter drops the filter and any sort order, so all rows show in model
            // order.
            owner.table.setRowSorter(null);
        }
    }
}
