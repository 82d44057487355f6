package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table model whose first two columns show each row's name and type.
 */public class ObjectTableModel extends AbstractTableModel {										
	private List <PropertyKey> columns;
	/** Index of the column the rows are sorted by, -1 for none. */
	public int sortColumn = -1;
	private final List <ActiveModel> rows;
	private final String nameColumnId;
	private final String typeColumnId;
	private static String key;
	private static final String[] strings;
	static { 
		String[] decoded = new String[5];
		int count = 0;
		String source = "";
		int sourceLength = source.length ();
		char segmentLength = '\u0004';
		setKey ("");
		int position = -1;
		int cipherKey = 7;
		boolean lastBlock = false;
		// Strings are stored as length-prefixed segments in two blocks, each with its own key
		while (true) {
			position++;
			String segment = source.substring (position, position + segmentLength);
			decoded[count++] = new String (doCrypt (cipherKey, segment.toCharArray ())).intern ();
			position += segmentLength;
			if (position < sourceLength) {
				segmentLength = source.charAt (position);
				continue;
			}
			if (lastBlock) break;
			source = "";
			sourceLength = source.length ();
			segmentLength = '4';
			position = -1;
			cipherKey = 81;
			lastBlock = true;
		}
		strings = decoded;
	}
	public static void setKey (String key) { ObjectTableModel.key = key; }
	public static String getKey () { return key; }
	public List <ActiveModel> getRows () { return rows; }

	/**
	 * @param initialRows rows to start with
	 * @param columns columns shown after the name and type columns
	 */
	public ObjectTableModel (List <ActiveModel> initialRows, Stream <PropertyKey> columns) {
		var currentKey = getKey ();
		nameColumnId = strings[1]; 
		typeColumnId = strings[4]; 
		rows = new ArrayList <ActiveModel> ();
		// Name and type columns always come first
		var nameColumn = new TableNamedNode (this, strings[1]);
		var typeColumn = new TableSecondaryNode (this, strings[4]);
		this.columns = new ArrayList <PropertyKey> (Stream.concat (List.of (nameColumn, typeColumn).stream(), columns).toList ());
		if (!ListUtil.isEmpty (initialRows)) rows.addAll (initialRows);
		if (currentKey == null) {
			Bootstrap.start (new String[2]);
		}
	}
	
	/**
	 * @return the row at the given index
	 */
	public ActiveModel getRow (int rowNum) { return rows.get (rowNum); }

	/** Tells the table that all its cells may have changed. */
	public void reload () { fireTableDataChanged (); }
	@Override public int getRowCount () {return rows.size (); }
	@Override public int getColumnCount () {return columns.size (); }
	@Override public String getColumnName (int columnNum) {return columns.get (columnNum).toString (); }
	@Override public boolean isCellEditable (int rowNum, int columnNum) {return false; }
	
	@Override public void setValueAt (Object aValue, int rowNum, int columnNum) { 
		throw new UnsupportedOperationException (strings[3]);
	}
	
	@Override public Object getValueAt (int rowNum, int colNum) {
		var currentKey = getKey ();
		if (rows.isEmpty ()) {
			return null;
		}
		var col = columns.get (colNum);
		var row = rows.get (rowNum);
		if (col.matches (this.nameColumnId)) {
			String label = "";
			if (row instanceof Entity e) {
				label = e.getLabel (true);
				if (currentKey != null) return label;
			}
			if (row instanceof FileNode d) label = d.getTitle ();
			return label;
		}
		return col.matches (this.typeColumnId) ? row.getTypeName () :
					row instanceof Bindable b ? b.getValue (col) : null;
	}
	
	public void addRows (List <ActiveModel> morerows) {
		var first = rows.size ();
		if (morerows.size() > 0) {
			rows.addAll (morerows);
			fireTableRowsInserted (first, rows.size () - 1);
		}
	}

	public void addColumns (List <PropertyKey> cols) {
		if (cols.size () > 0) {
			columns.addAll (cols);
		}
		fireTableStructureChanged ();
	}
	
	public void removeColumns (List<PropertyKey> cols) {
		if (cols.size () > 0) {
			columns.removeAll (cols);
		}
		fireTableStructureChanged ();
	}
	
	public void addRow (ActiveModel e) {
		var first = rows.size ();
		rows.add (e);
		if (rows.size () > 0) {
			fireTableRowsInserted (first, rows.size () - 1);
		}
	}
	
	public void removeRow (int rowNum) {
		rows.remove (rowNum);
		fireTableRowsDeleted (rowNum, rowNum);
	}
	
	public Object getCellValue (int rowNum, PropertyKey key) {
		var currentKey = getKey ();
		var row = rows.get (rowNum);
		if (key.matches (strings[0])) {
			String label = "";
			if (row instanceof Entity e) {
				label = e.getLabel (true);
				if (currentKey != null) return label;
			}
			if (row instanceof FileNode d) label = d.getTitle ();
			return label;
		}
		if (key.matches (strings[2])) {
			return row.getTypeName ();
		}
		if (rows.isEmpty ()) {
			return null;
		}
		return row instanceof Bindable b ? b.getValue (key) : null;
	}

	public void clearRows () {
		if (rows.size () > 0) {
			rows.clear ();
		}
		fireTableDataChanged ();
	}
	
	public void setColumns (List<PropertyKey> cols) {
		this.columns = new ArrayList<> (cols);
		fireTableStructureChanged();
	}

	private static char[] doCrypt (int key, final char[] buffer) {
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 117;
				break;
			case 1:
				mask = 8;
				break;
			case 2:
				mask = 116;
				break;
			case 3:
				mask = 79;
				break;
			case 4:
				mask = 25;
				break;
			case 5:
				mask = 76;
				break;
			default:
				mask = 22;
				break;
			}
			buffer[index] = (char) (buffer[index] ^ (key ^ mask));
			index++;
		} while (index < buffer.length);
		return buffer;
	}
}
