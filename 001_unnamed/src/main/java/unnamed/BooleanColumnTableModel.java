/*
 * Table model for a dialog's rows in which only the owner's checkColumn is editable and typed
 * Boolean, so a JTable shows it as check boxes and the rest as read-only text.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class BooleanColumnTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 2L;

	BooleanColumnTableModel(final RowEditorDialog rowEditorDialog, Object[][] data, Object[] columnNames) {
		super(data, columnNames);		
		this.owner = rowEditorDialog;		
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnIndex == owner.checkColumn ? Boolean.class : String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == owner.checkColumn ? true : false;
	}

	/**
	 * Read on every call, so a later change to checkColumn takes effect.
	 */
	final RowEditorDialog owner;
}
