/*
 * Pairs each Entity2 with a Landmark in a SelectableTableModel and shows them in a JXTable bound
 * to that model. Callers add, clear, look up by row index and set the selected row through it. The
 * constructor installs a LengthCellEditor for cells whose column class is Debug.
 */
package unnamed;

import java.util.List;

import javafx.util.Pair;

import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTable;

public class PairTableController {
	
	public SelectableTableModel getModel() {
		return model;
	}

	public JXTable getTable() {
		return table;
	}

	public PairTableController() {
		table.setDefaultEditor(Debug.class, new LengthCellEditor());
	}
	
    private SelectableTableModel model = new SelectableTableModel();
    
    /**
     * Field initializers run in textual order and before the constructor body, so model already
     * exists when JXTable is built and table exists when the constructor sets its editor.
     */
    private final JXTable table = new JXTable(model);

	public SelectableTableModel getEditableModel() {
		return getModel();
	}
	
	public List<Pair<Entity2, Landmark>> getPairs() {
		return getModel().getItems();
	}
	
	/**
	 * The column stays in the column model; setting its preferred, minimum and maximum widths to
	 * zero only collapses it on screen.
	 */
	public void hideColumn(int column) {
		SelectableTableModel model = getModel();
		if(model == null)
			return;
		JXTable table = getTable();
		TableColumnModel columnModel = table.getColumnModel();
		columnModel.getColumn(column).setPreferredWidth(0);
		columnModel.getColumn(column).setMinWidth(0);
		columnModel.getColumn(column).setMaxWidth(0);
	}

	public void clear() {
		SelectableTableModel model = getModel();
		if(model != null) {
			model.refresh();
		}
	}

	public void addPair(Pair<Entity2, Landmark> item) {
		SelectableTableModel model = getModel();
		if(model != null) {
			model.addItem(item);
		}
	}
	
	public void setCurrentIndex(int index) {
		model.selectedRow = index;
	}
	
	/**
	 * Returns null only when no model is present; otherwise the lookup is left to the model.
	 */
	public Pair<Entity2, Landmark> getPair(int index) {
		SelectableTableModel model = getModel();
		if(model != null) {
			return model.getItem(index);
		}
		return null;
	}

	public Pair<Entity2, Landmark> getCurrentPair() {
		SelectableTableModel model = getModel();
		return model.getSelectedItem();
	}
}
