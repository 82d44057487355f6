/*
 * Backs a Swing table with a list of Environment rows: one list element per row, one Environment
 * property per column. Reads map a column index through FileTablePanel.COLUMNS to a Column
 * constant and then to its getter. Writes take the same route to a setter, and
 * Environment.getFlag() decides whether a write stops at its own column. The mutators change or
 * re-announce the list and fire the model events that make views redraw, while read and write
 * failures are caught and logged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class FileTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -1849750454719642016L;

	/**
	 * List index equals table row index; getItems returns this same list, so callers who change it
	 * directly must call refresh to notify views.
	 */
	List<Environment> items = new ArrayList<>();
	
	/**
	 * The columns of the table will be held here first then loaded into the table
	 */
	String[] columnNames = 
		{	Column.FILETYPE.getTitle(), 
			Column.FILEPATH.getTitle(), 
			Column.FILENAME.getTitle(), 
			Column.FILEEXT.getTitle(),
			Column.ID.getTitle(), 
			Column.OUTPUTNAME.getTitle(), 
			Column.POSITION.getTitle(), 
			Column.STATUS.getTitle(), 
			Column.STATE.getTitle(),
			Column.COMMENT.getTitle()};
	
	Class<?>[] columnClasses =   {
		Column.FILETYPE.getType(), 
		Column.FILEPATH.getType(), 
		Column.FILENAME.getType(), 
		Column.FILEEXT.getType(), 
		Column.ID.getType(), 
		Column.OUTPUTNAME.getType(), 
		Column.POSITION.getType(), 
		Column.STATUS.getType(), 
		Column.STATE.getType(),
		Column.COMMENT.getType()}; 
	
	final FileTablePanel columnSet;
	
    FileTableModel(FileTablePanel columnSet) { 
    	this.columnSet = columnSet; 
    }
    
    public  void refresh() {
    	fireTableDataChanged();
    }

    public  void updateRows(int row1, int row2) {
       	fireTableRowsUpdated(row1, row2);
    }
    
    /**
     * Later rows shift up by one, and a full data-changed event is fired rather than a deletion
     * event, so views rebuild every row.
     */
    public  void removeRow(int row) {
    	items.remove(row);
    	fireTableDataChanged(); 
    }

    @Override
    public int getRowCount() {
    	return items.size();
    }

    @Override
    public int getColumnCount() {
    	return columnNames.length;
    }

    @Override
    public Object getValueAt(int row, int column) {

		try {
	       	// A column outside COLUMNS or a row outside items throws; the catch logs it and the
	       	// method falls through to return null.
	       	switch (FileTablePanel.COLUMNS[column]) {
	        case COMMENT:
	        	return items.get(row).getComment();
	        case FILEEXT:
				return items.get(row).getFileExt();
			case FILENAME: 
				return items.get(row).getFileName();
			case FILEPATH:
				return items.get(row).getFilePath();
			case FILETYPE:
				return items.get(row).getFileType();
			case ID:
				return items.get(row).getId();
			case OUTPUTNAME:
				return items.get(row).getOutputName();
			case POSITION:
				return items.get(row).getPosition();
			case STATE:
				return items.get(row).getState();
			
			case STATUS:
				return items.get(row).getStatus();
				
			default:
				break;
	        	
	    	}
		} catch (Exception e) {
			Logs.mainLogger.error(messages[1]+e.toString());
		}
		return null;
    }
    
    public  List<Environment> getItems() {
    	return items;
    }

    
    public  Environment getItem(int row) {
    	return items.get(row);
    }
    
    /**
     * The index is read after appending, so with three rows present the new item gets index 3,
     * which is returned.
     */
    public int addItem(Environment e) {
    	items.add(e);
    	int row = getRowCount() - 1;
    	fireTableDataChanged(); 
    	return row;
    }
    
    @Override
	public String getColumnName(int column) {
    	return columnNames[column];
    }
    
	@Override
	public Class<?> getColumnClass(int column) {
		return getValueAt(0, column).getClass();
	}
	
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
    	// No cell is editable, so a JTable never starts an edit and setValueAt runs only when
    	// called directly.
    	return false;
	}
    
    // ---------------------------------------------------------------------------------------------- setValueAt 
    /**
     * Sets values entered from the table by user. 
     */
    @Override
    public void setValueAt(Object value, int row, int column) {

       	boolean changed = false;
       	// Read once per call; whether it is null decides, for every case below, if a write stops
       	// at its own column.
       	String loggerMsg = Environment.getFlag();
       	try {

           	// A non-null flag lets each setter fall through to the next column's setter
           	switch (FileTablePanel.COLUMNS[column]) {
    		case FILETYPE:
				// A value whose type does not match the setter's cast throws ClassCastException,
				// which the catch logs without firing an update.
				items.get(row).setFileType((Describable) value);
				if(null == loggerMsg) {
			    	changed = true;
					break;
				}
    		case FILEPATH:
    			items.get(row).setFilePath((String) value);
    			if(null == loggerMsg) {
					changed = true;
					break;
				}
    		case FILENAME:
				items.get(row).setFilePath((String) value);
				if(null == loggerMsg) {
			    	changed = true;
					break;
				}
    		case FILEEXT:
				items.get(row).setFilePath((String) value);
				if(null == loggerMsg) {
			    	changed = true;
					break;
				}
    		case ID:
    			items.get(row).setId((int) value);
    			if(null == loggerMsg) {
					changed = true;
					break;
				}
    		case OUTPUTNAME:
    			items.get(row).setOutputName((String) value);
    			if(null == loggerMsg) {
			    	changed = true;
					break;
				}
    		case POSITION:
    			items.get(row).setPosition((String) value);
    			if(null == loggerMsg) {
			    	changed = true;
					break;
				}
    		case STATUS:
    			items.get(row).setStatus((int) value);
    			if(null == loggerMsg) {
			    	changed = true;
					break;
				}
    		case STATE:
    			items.get(row).setState((int) value);
    			if(null == loggerMsg) {
			    	changed = true;
					break;
				}
    		case COMMENT:
    			items.get(row).setComment((String) value);
    			if(null == loggerMsg) {
    				changed = true;
    			}
    			// This break is outside the if, so COMMENT ends the switch whatever the flag is;
    			// with a non-null flag changed stays false and no event fires.
    			break;
    		default:
    			break;
    		}
    		
       		if(changed) {fireTableRowsUpdated(row, row);}
       	}catch (Exception e) {
			Logs.mainLogger.error(messages[0]+e.toString());
		}
    }

	/**
	 * Log prefixes: index 0 for write failures, index 1 for read failures.
	 */
	private static final String[] messages;

	// Decodes the packed message table
	static {
		// Each segment's characters are XORed with a key chosen by position mod 7, and the
		// character after a segment gives the next segment's length; the loop stops once the
		// offset passes the end.
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u0016';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 39;
					break;
				case 2:
					mask = 9;
					break;
				case 3:
					mask = 34;
					break;
				case 4:
					mask = 114;
					break;
				case 5:
					mask = 2;
					break;
				default:
					mask = 100;
					break;
				}
				chars[index] = (char) (chars[index] ^ (75 ^ mask));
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
