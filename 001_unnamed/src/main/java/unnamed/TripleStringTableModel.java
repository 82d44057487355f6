/*
 * A read-only table model with three columns that all report String as their class; the
 * VertexTableView owner is only stored.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class TripleStringTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	TripleStringTableModel(VertexTableView vertexTableView, Object[][] data, Object[] columnNames) {
		super(data,columnNames); owner = vertexTableView;
	}
	final VertexTableView owner;

	Class<?> columnClasses[] = new Class<?>[] {
            String.class, String.class, String.class
        };

        /**
         * Index 3 or higher falls outside columnClasses and throws ArrayIndexOutOfBoundsException.
         */
        public Class<?> getColumnClass(int columnIndex) {
            return this.columnClasses[columnIndex];
        }

		public boolean isCellEditable(int rowIndex, int columnIndex) {
	        return false;
	    }
    }
