package unnamed;

import annotations.NonNull;

import java.util.List;

import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTable;

/**
 * JXTable builder for a collection of POJOs.
 *
 *
 */
public class ObjectTablePanel {

	private final Entity2 owner;
	private LandmarkTableModel model;
	private final JXTable table;


	/**
	 * Return the table model
	 *
	 * @return The table model
	 */
	public LandmarkTableModel getModel() {
		return model;
	}

	/**
	 * Return the table
	 * 
	 * @return The table
	 */
	public JXTable getTable() {
		return table;
	}

	/**
	 * @param owner   The owner passed to the table model
	 */
	public ObjectTablePanel(@NonNull Entity2 owner) {
		this.owner = owner;
		this.model = new LandmarkTableModel(this.owner);
		this.table = new JXTable(model);
		table.setDefaultEditor(Debug.class, new LengthCellEditor());
	}

	/**
	 * Return the current table model
	 * 
	 * @return The table model
	 */
	public LandmarkTableModel getCurrentModel() {
		return getModel();
	}

	/**
	 * Return the list of row objects
	 * 
	 * @return The list of row objects
	 */
	public List<Landmark> getRows() {
		return this.getModel().getRows();
	}

	/**
	 * Set a column width to 0
	 * 
	 * @param index The index of the column to hide
	 */
	public void hideColumn(int index) {
		if (this.getModel() == null)
			return;
		TableColumnModel tcm = this.getTable().getColumnModel();
		tcm.getColumn(index).setPreferredWidth(0);
		tcm.getColumn(index).setMinWidth(0);
		tcm.getColumn(index).setMaxWidth(0);
	}

	/**
	 * Reload the table model.
	 */
	public void reload() {
		LandmarkTableModel model = this.getModel();
		if (model != null)
			model.reload();
		return;
	}

	/**
	 * Add a row
	 * 
	 * @param row The row object
	 */
	public void addRow(Landmark row) {
		LandmarkTableModel model = this.getModel();
		if (model != null) {
			model.addRow(row);
		}
		return;
	}

	/**
	 * Convenience method to set the table sort column.
	 */
	public void setSortColumn(int i) {
		model.sortColumn = i;
	}

	/**
	 * Get the sort column
	 */
	public int getSortColumn() {
		return model.sortColumn;
	}

	/**
	 * Get the object for a row
	 * 
	 * @return The object or null without a model
	 */
	public Landmark getRow(int i) {
		Landmark objRet = null;
		LandmarkTableModel model = getModel();
		if (model != null)
			objRet = model.getRow(i);
		return objRet;
	}

}
