/*
 * A table model that holds the given data and headers and keeps its StructureFrame owner; it
 * refuses edits to every cell, so JTable never starts an editor.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ReadOnlyGridModel extends DefaultTableModel {
    
	ReadOnlyGridModel(StructureFrame structureFrame, Object[][] data,
			Object[] headers) {
		super(data,headers);
		owner=structureFrame;
	}

	final StructureFrame owner;

	public boolean isCellEditable(int row, int column) {
        return false;
    }
}
