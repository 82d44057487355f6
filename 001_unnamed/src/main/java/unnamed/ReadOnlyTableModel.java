/*
 * A table model that stores data and headers, keeps its LayerPanel owner and makes all cells
 * read-only.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ReadOnlyTableModel extends DefaultTableModel {
    
	ReadOnlyTableModel(LayerPanel layerPanel, Object[][] data,
			Object[] headers) {
		super(data,headers);
		owner=layerPanel;
	}

	final LayerPanel owner;

	public boolean isCellEditable(int row, int column) {
        return false;
    }
}
