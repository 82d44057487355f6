/*
 * A read-only table model in which every cell reports String as its class and every column header
 * shows the same title, computed once in a static block when the class loads.
 */
package unnamed;

import javax.swing.table.DefaultTableModel;

class NamedColumnModel extends DefaultTableModel {
    private static final long serialVersionUID = 1L;
    final TableBinder owner;
	
	NamedColumnModel(TableBinder p, Object[][] data,
			Object[] headers) {
		super(data,headers); owner=p;
	}

	//table not editable
	public boolean isCellEditable(int row, int column) {
        return false;
    }

	public Class<?> getColumnClass(final int columnIndex) {
		return String.class;
	}

	//same title for every column
	public String getColumnName(final int column) {
		return columnTitle;
	}
	
	private static final String columnTitle;
	
	// decode the column title
	static {
		// Each character is XORed with a constant chosen by its index mod 7 and then with 114. For
		// example, index 8 falls in case 1, so it is XORed with 54 and then 114. The result is
		// interned once and shared by all columns.
		char[] cc="".toCharArray();
		int i=0;
		do {
			int k;
			switch (i%7) {
			case 0:
				k=cc[i]^81^114;
				break;
			case 1:
				k=cc[i]^54^114;
				break;
			case 2:
				k=cc[i]^25^114;
				break;
			case 3:
				k=cc[i]^63^114;
				break;
			case 4:
				k=cc[i]^91^114;
				break;
			case 5:
				k=cc[i]^105^114;
				break;
			default:
				k=cc[i]^84^114;
			}
			cc[i]=(char)k;
		} while (++i<cc.length);
		columnTitle = new String(cc).intern();
	}

}
