/*
 * Table model over the given records and column order that keeps a reference to its owning frame
 * and refuses edits to every cell.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ReadOnlyTableModelA extends DefaultTableModel {

	final PlacementFrame	owner;

	ReadOnlyTableModelA(
			PlacementFrame owner,
			Object[][] tableRecords,
			Object[] columnOrder ) {

		super( tableRecords, columnOrder );
		this.owner = owner;
	}

	@Override
	public boolean isCellEditable(
			int row,
			int column ) {

		return false;
	}

}
