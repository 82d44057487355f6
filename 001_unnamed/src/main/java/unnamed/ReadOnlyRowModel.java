/*
 * A table model that stores data and headers, keeps its CameraEditorPanel owner and reports every
 * cell as not editable.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ReadOnlyRowModel extends DefaultTableModel {
    
	ReadOnlyRowModel(CameraEditorPanel cameraEditorPanel, Object[][] data,
			Object[] headers) {
		super(data,headers);
		owner=cameraEditorPanel;
	}

	final CameraEditorPanel owner;

	public boolean isCellEditable(int row, int column) {
        return false;
    }
}
