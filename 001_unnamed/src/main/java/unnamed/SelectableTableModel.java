/*
 * Backs a Swing table with a list of pairs, taking the item name from each pair's key and the
 * in-data-system flag, name and comment from its value. One selected row is kept as an index, and
 * the Active column shows true only for that row. Active is also the only editable column. Titles,
 * types and index mapping come from ItemColumn.forIndex, and read or write failures are logged.
 */
package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import javax.swing.table.AbstractTableModel;

class SelectableTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -1849750454719642016L;

	List<Pair<Entity2, Landmark>> rows = new ArrayList<>();
	/**
	 * -1 means no selection; getItem and getSelectedItem then return null.
	 */
	int selectedRow = -1;

	
	public Pair<Entity2, Landmark> getSelectedItem() {
		return getItem(selectedRow);
	}

    public SelectableTableModel() { 
    	super();
    }
    
    public  List<Pair<Entity2, Landmark>>  getItems() {
    	return rows;
    }

    
    public  Pair<Entity2, Landmark> getItem(int row) {
    	// Only -1 maps to null; any other out-of-range index throws from the list.
    	return row == -1 ? null :rows.get(row);
    }
    

    
    public  void addItem(@NonNull Pair<Entity2, Landmark> entity) {
    	rows.add(entity);
       	fireTableDataChanged();
    }

    @Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
    	// Only Active accepts edits, so a JTable reaches setValueAt only for that column.
    	switch (ItemColumn.forIndex(columnIndex)) {
		case activeColumn:
	    	return true;
		default:
			return false;
    	}
	}

    
    public  void refresh() {
    	fireTableDataChanged();
    }

    public  void removeRow(int row) { 
    	rows.remove(row);
    	fireTableDataChanged(); 
    }

    @Override
    public int getRowCount() {
    	return rows.size();
    }

    @Override
    public int getColumnCount() {
    	// One fewer than the number of ItemColumn constants, so not every constant becomes a
    	// column.
    	return ItemColumn.values().length - 1;
    }

	@Override
	public String getColumnName(int column) {
		return ItemColumn.forIndex(column).getTitle();
        
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return ItemColumn.forIndex(column).getType();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Pair<Entity2, Landmark> pair = getItem(rowIndex);
		if(null == pair)
			return null;
		try {
			switch (ItemColumn.forIndex(columnIndex)) {
			
			/*
			 * Column: Active
			 */
			case activeColumn:
				// Derived from selectedRow rather than stored per pair, so at most one row reads
				// true.
				return rowIndex == selectedRow;
			
			/*
			 * Column: In data system
			 */
			case inDataSysColumn:
				return pair.getValue().getInDataSys();
			/*
			 * Column: Item name
			 */
			case itemNameColumn:
			
				return pair.getKey().getItemName();
				
			/*
			 * Column: Name
			 */
			case nameColumn:
			
				return pair.getValue().getName();
				
			/*
			 * Column: Comment
			 */
			case commentColumn:
				return pair.getValue().getComment();
				
			default:
				break;
			}
		} catch (Exception e1) {
			Logs.mainLogger.error(messages[0]+e1.getMessage());
			return null;
		}
		
		return null;
	}
	
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
       	boolean changed = false;
       	int flag = RuntimeFlags.value();
       	
       	try {

           	switch (ItemColumn.forIndex(columnIndex)) {
    		case activeColumn:
    			// A null value throws when unboxed in the condition below; the catch logs it.
    			Boolean active = (Boolean) value;
    			// A non-zero flag clears the selection and suppresses the update event
    			if(active && flag == 0) {
    				// With row 2 selected, ticking row 5 moves the selection to 5; unticking any
    				// row, selected or not, sets -1.
    				selectedRow = rowIndex;
    			}else {
    				selectedRow = -1;
    			}
    			changed = flag == 0;
    		default:
    			break;
    		}
           	// Only the edited row is announced to listeners.
           	if(changed)
           		fireTableRowsUpdated(rowIndex, rowIndex);
       	}catch (Exception e) {
			Logs.mainLogger.error(messages[1]+e.getMessage());
		}
    }

	/**
	 * Log prefixes: index 0 for read failures, index 1 for write failures.
	 */
	private static final String[] messages;

	// Decodes the packed message table
	static {
		// Same segment and XOR scheme as the FileTableModel initializer, with its own first length
		// and key values.
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '-';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 40;
					break;
				case 2:
					mask = 76;
					break;
				case 3:
					mask = 113;
					break;
				case 4:
					mask = 6;
					break;
				case 5:
					mask = 105;
					break;
				default:
					mask = 67;
					break;
				}
				chars[index] = (char) (chars[index] ^ (55 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += segmentLength) < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			messages = decoded;
			break;
		}
	}
}
