/*
 * A read-only table model whose two columns both report String as their class; the ListTable owner
 * is only stored.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class StringColumnModel extends DefaultTableModel {
    
    StringColumnModel(ListTable listTable, Object[][] data,
			Object[] headers) {
    		super(data, headers); owner = listTable;
	}

	private static final long serialVersionUID = 1L;

	Class<?> columnClasses[] = new Class<?>[] {
            String.class, String.class
        };

	final ListTable owner;
        /**
         * A column index above 1 falls outside columnClasses and throws
         * ArrayIndexOutOfBoundsException.
         */
        public Class<?> getColumnClass(int columnIndex) {
            return this.columnClasses[columnIndex];
        }

		public boolean isCellEditable(int rowIndex, int columnIndex) {
	        return false;
	    }
    }
