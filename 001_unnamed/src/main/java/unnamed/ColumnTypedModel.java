/*
 * A table model that keeps DefaultTableModel's storage but reports Byte for the first column and
 * Object for the next four, so JTable picks a renderer and editor per column.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class ColumnTypedModel extends DefaultTableModel {
    
    ColumnTypedModel(SettingsPanel sSettingsPanel, Object[][] data,
			Object[] headers) {
    		super(data, headers); owner = sSettingsPanel;
	}

	Class columnClasses[] = new Class[] {
            Byte.class, Object.class, Object.class, Object.class, Object.class
        };

	final SettingsPanel owner;
        /**
         * Indexes the array directly, so column 5 or higher throws ArrayIndexOutOfBoundsException.
         */
        public Class getColumnClass(int columnIndex) {
            return this.columnClasses[columnIndex];
        }
    }
