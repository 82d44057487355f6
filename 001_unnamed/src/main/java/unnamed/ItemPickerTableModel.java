package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * The rows of an item picker window's table: one assigned item a row. Its cells are not edited in
 * place; the window's buttons and the table's click listener change them.
 */
class ItemPickerTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	final ItemPickerFrame owner;

	ItemPickerTableModel(ItemPickerFrame owner, Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.owner = owner;
	}

	/**
	 * Always false, so no cell opens an editor; rows change only through the owning window's
	 * buttons and click listener.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
