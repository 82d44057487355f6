package unnamed;

import java.util.List;

import javax.swing.JTable;

/**
 * Holds the file table and its model.
 *
 *
 */
public class FileTablePanel {

	public final static Column[] COLUMNS = Column.values();
	
	/**
	 * @return the table
	 */
	public JTable getTable() {
		return table;
	}

	/**
	 * @param table the table to set
	 */
	public void setTable(JTable table) {
		this.table = table;
	}
	
	/**
	 * @return the model
	 */
	public FileTableModel getModel2() {
		return model;
	}

	/**
	 * @param model the model to set
	 */
	public void setModel(FileTableModel model) {
		this.model = model;
	}

	/**
	 * Holder for the file table 
	 */
	private JTable table;

	/**
	 * Holder for the file model
	 */
	private FileTableModel model;	

	/**
	 * Constructor
	 */	
	public FileTablePanel() {
		super();
		setTable(new JTable( new FileTableModel( this)));
		setModel((FileTableModel)getTable().getModel());
		
		// Override the renderer for the described file 
		getTable().getColumnModel().getColumn( Column.FILETYPE.getIndex()).setCellRenderer( new DescriptionCellRenderer( this));
		
		// Renderer for the status column
		StatusRenderer statusRenderer = new StatusRenderer( this);
		getTable().getColumnModel().getColumn( Column.STATUS.getIndex()).setCellRenderer( statusRenderer);

	}

	/**
	 * Set a column width to 0
	 * 
	 * @param index The index of the column to hide
	 */
	public void hideColumn(int index) {
		getTable().getColumnModel().getColumn( index).setPreferredWidth(0);
		getTable().getColumnModel().getColumn( index).setMinWidth(0);
		getTable().getColumnModel().getColumn( index).setMaxWidth(0);
	}
	
	/**
	 * Refresh the table model
	 */
	public void clearAll() {
		model.refresh();
	}
	
	/**
	 * Notify the model that a range of rows was updated
	 * 
	 * @param iBegin The first updated row
	 * @param iEnd The last updated row
	 */
	public void fireRowsUpdated(int iBegin, int iEnd) {
		model.fireTableRowsUpdated( iBegin, iEnd);
	}
	
	/**
	 * Remove a row from the table
	 * 
	 * @param row The row index to remove
	 */
	public void removeRow(int row) {
		model.removeRow( row);
	}
	
	/**
	 * Add an entry to the model and hand the result back to the entry
	 * 
	 * @param entry The entry to add
	 */
	public void refreshRow(Environment entry) {
		entry.setRow( ((FileTableModel)getTable().getModel()).addItem( entry));
		return;
	}
	
	/**
	 * Find a row index for a given search in a column and with a file entry to exclude
	 * 
	 * @param data The data to search for
	 * @param colIndex The column to search
	 * @param entryToExclude The file entry to exclude
	 * @return The row index or -1 if not found
	 */
	public int findRowIndex(String data, int colIndex, Environment entryToExclude) {
		int indexRet = -1;
		for( int i=0; i<model.getRowCount(); i++) {
			if ( (entryToExclude != null) && (entryToExclude == model.getItem(i)))
				continue;
			if ( model.getValueAt( i, colIndex).toString().equalsIgnoreCase(data)) {
				indexRet = i;
				break;
			}
		}			
		return indexRet;
	}			
	
	/**
	 * Find a row for a given search in a column and with a file entry to exclude
	 * 
	 * @param data The data to search for
	 * @param colIndex The column to search
	 * @param entryToExclude The file entry to exclude
	 * @return The entry or null if not found
	 */
	public Environment findRow(String data, int colIndex, Environment entryToExclude) {
		Environment fileEntryRet = null;
		for( int i=0; i<model.getRowCount(); i++) {
			if ( (entryToExclude != null) && (entryToExclude == model.getItem(i)))
				continue;
			if ( model.getValueAt( i, colIndex).toString().equalsIgnoreCase(data)) {
				fileEntryRet = model.getItem(i);
				break;
			}
		}			
		return fileEntryRet;
	}			
	
	/**
	 * Get the entry for a row 
	 * 
	 * @param row The row with the entry
	 * @return The entry or null
	 */
	public Environment getRow(int row) {
		Environment entryRet = null;
		if ( row < getRowCount())
			entryRet = model.getItem( row);
		return entryRet;
	}	
	
	/**
	 * Return the row count
	 * 
	 * @return The row count
	 */
	public int getRowCount() {
		return model.getRowCount();
	}
	
	/**
	 * Remove all rows from the file table
	 */
	public void removeAllRows() {
		for( int i=model.getRowCount()-1; i>=0; i--) {
			model.removeRow( i);
		}
		return;
	}
	
	/**
	 * Count the number of rows that match the input description
	 * 
	 * @param descrs The list of descriptions to match
	 * @return The count
	 */
	public int countMatching(List<Describable> descrs) {

		int retVal = 0;
		
		if ( model == null) 
			;
		else {
			retVal = (int)model.getItems().stream().filter(
				e -> descrs.contains( e.getDescription())
			).count();
		}
		
		return retVal;
	}
}
