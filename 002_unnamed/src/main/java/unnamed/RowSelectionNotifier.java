/*
 * Forwards each row selection change of a table to a VertexListField as a SELECT_INDEX value.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

class RowSelectionNotifier extends ComponentSelectionListener {

    final VertexListField target;

    RowSelectionNotifier(VertexListField tab, Object value, String fieldName,
                         Component field) {
        super(value, fieldName, field);
        target = tab;
    }

    @Override
    public void valueChanged(ListSelectionEvent lsEvent) {
        // There is no getValueIsAdjusting check, so intermediate events are forwarded too; -1 is
        // sent when no row is selected.
        int row = ((JTable)component).getSelectedRow();
        TypedValue value = new TypedValue(EventType.SELECT_INDEX, null, row);
        target.select(value);
    }
}
