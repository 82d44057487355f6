package unnamed;

import javax.swing.table.AbstractTableModel;

/**
 * Table model with a fixed set of demo rows. Each column reports the class of its value in the first row.
 */class DemoTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private String columnNames[];
	private Object data[][];
	final DebugConfig config;

	DemoTableModel(DebugConfig config) {
		super();
		this.config = config;
		columnNames = new String[] { strings[7], strings[13], strings[18], strings[21], strings[0] };
		data = new Object[][] { 
				{ strings[15], strings[6], strings[14], new Integer(5), new Boolean(false) }, 
				{ strings[23], strings[16], strings[5], new Integer(3), new Boolean(true) }, 
				{ strings[17], strings[22], strings[20], new Integer(2), new Boolean(false) }, 
				{ strings[10], strings[25], strings[11], new Integer(20), new Boolean(true) }, 
				{ strings[9], strings[26], strings[3], new Integer(10), new Boolean(false) } };
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		return data.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		return data[row][col];
	}

	@Override
	public Class<? extends Object> getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return col < 2 ? false : true;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (config.enabled)
			System.out.println(strings[12] + row + "" + col + strings[1] + value + strings[19] + value.getClass() + "");
		data[row][col] = value;
		fireTableCellUpdated(row, col);

		if (config.enabled) {
			System.out.println(strings[4]);
			printTable();
		}
	}

	/**
	 * Prints the full content of this table, to standard output stream.
	 */
	private void printTable() {
		var flags = TableFrame.getFlags();
		var rows = getRowCount();
		var columns = getColumnCount();
		// Without flags the first row and the first cell of each row are printed unchecked
		for (var i = 0; flags == null && i == 0 || i < rows; i++) {
			System.out.print(strings[2] + i + "");
			for (var j = 0; flags == null && j == 0 || j < columns; j++)
				System.out.print(strings[8] + data[i][j]);
			System.out.println();
		}
		System.out.println(strings[24]);
	}

	private static final String strings[];
	static { 
		String[] decoded = new String[27];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char segmentLength = '\n';
		int position = -1;
		int cipherKey = 98;
		boolean lastBlock = false;
		// Strings are stored as length-prefixed segments in two blocks, each with its own key
		while (true) {
			position++;
			String segment = source.substring(position, position + segmentLength);
			decoded[count++] = new String(doCrypt(cipherKey, segment.toCharArray())).intern();
			position += segmentLength;
			if (position < sourceLength) {
				segmentLength = source.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			source = "";
			sourceLength = source.length();
			segmentLength = '\u0005';
			position = -1;
			cipherKey = 73;
			lastBlock = true;
		}
		strings = decoded;
	}

	private static char[] doCrypt (int key, final char[] buffer) {
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 15;
				break;
			case 1:
				mask = 2;
				break;
			case 2:
				mask = 7;
				break;
			case 3:
				mask = 107;
				break;
			case 4:
				mask = 51;
				break;
			case 5:
				mask = 75;
				break;
			default:
				mask = 104;
				break;
			}
			buffer[index] = (char) (buffer[index] ^ (key ^ mask));
			index++;
		} while (index < buffer.length);
		return buffer;
	}
}
