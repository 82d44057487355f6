/*
 * Passes a settled row selection from the JTable to the owner's controller as a SELECT_INDEX
 * TypedValue.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

class TableSelectionListener extends SelectionListenerBase {

	final ListTable owner;

    TableSelectionListener(ListTable array, Object source, String name, Component component) {
        super(source, name, component);
        this.owner = array;
	}

    @Override
	public void valueChanged(ListSelectionEvent e) {
		// Events sent while the selection is still changing are skipped, so a drag results in a
		// single forwarded selection.
		if (e.getValueIsAdjusting()) {
			return;
		}
        // The component given at construction must be a JTable, or this cast throws.
        JTable list = (JTable) component;
        // When no row is selected this is -1, which is passed on unchanged.
        int selection = list.getSelectedRow();
        //noinspection ConstantConditions
        TypedValue selectionAdapter = new TypedValue(EventType.SELECT_INDEX, null, selection);
        owner.controller.handleSelection(selectionAdapter);
    }
}
