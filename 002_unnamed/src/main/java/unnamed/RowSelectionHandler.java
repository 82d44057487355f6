package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

class RowSelectionHandler extends ComponentSelectionListener {

    final DataTable handler;
    RowSelectionHandler(DataTable tab, Object value, String fieldName, Component field) {
        super(value, fieldName, field);
        handler = tab;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        if (event.getValueIsAdjusting()) { return; }
        int row = ((JTable)component).getSelectedRow();
        TypedValue value = new TypedValue(EventType.SELECT_INDEX, null, row);
        handler.dataSource.select(value);
    }
}
