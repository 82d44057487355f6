/*
 * Forwards each selection change on the JTable to the owning VertexTableView as a SELECT_INDEX
 * TypedValue carrying the selected row.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

class TableSelectionRelay extends SelectionListenerBase {

	final VertexTableView owner;

    TableSelectionRelay(VertexTableView vertexExtender, Object source, String name, Component component) {
        super(source, name, component);
        this.owner = vertexExtender;
	}
    @Override
	public void valueChanged(ListSelectionEvent e) {
        // Adjusting events are not filtered, so one drag can forward several selections.
        JTable myTable = (JTable) component;
		// When no row is selected this is -1, which is passed on as is.
		int row = myTable.getSelectedRow();
		//noinspection ConstantConditions
		TypedValue dlg = new TypedValue(EventType.SELECT_INDEX, null, row);
		owner.handleSelection(dlg);
	}
}
