/*
 * Forwards a table's row selection to an AbstractTablePanel as a SELECT_INDEX value once the
 * selection has settled.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

class RowSelectionHandler extends ComponentSelectionListener {

    final AbstractTablePanel handler;
    RowSelectionHandler(AbstractTablePanel tab, Object value, String fieldName, Component field) {
        super(value, fieldName, field);
        handler = tab;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Events fired while the selection is still adjusting are skipped, so the panel gets one
        // select call per finished change.
        if (event.getValueIsAdjusting()) { return; }
        // The component must be a JTable; getSelectedRow yields -1 when no row is selected, and
        // that value is passed on unchanged.
        int row = ((JTable)component).getSelectedRow();
        TypedValue value = new TypedValue(EventType.SELECT_INDEX, null, row);
        handler.select(value);
    }
}
