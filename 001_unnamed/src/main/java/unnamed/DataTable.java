package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

public class DataTable extends JXTable implements KeyListener, MouseListener, DragAware{
	@Override 
	public Class getColumnClass(int columnIndex){
		Object value = null;
		try{value = getValueAt(0, columnIndex).getClass();
		}catch(final Exception e){Log.Logs.error(Log.getStackTrace(e));}		
		return (Class) value;
	}
	
	
	
	public Entity listener = null;
	private static DefaultTableModel model = new DefaultTableModel();
	
	public DataTable(){super(model);}
	/** The row the mouse was over last; -1 before it was over one. */
	final java.util.concurrent.atomic.AtomicInteger lastRow = new java.util.concurrent.atomic.AtomicInteger(-1);
	/** Shows the values of the row as the table's tool tip; none outside the rows. */
	void showTooltip(final int row, final java.awt.event.MouseEvent e){
		if (row < 0 || row >= getRowCount()) { setToolTipText(null); return; }
		final StringBuilder text = new StringBuilder();
		for (int col = 0; col < getColumnCount(); col++) {
			final Object value = getValueAt(row, col);
			if (value == null) continue;
			if (text.length() > 0) text.append(" | ");
			text.append(value);
		}
		setToolTipText(text.length() == 0 ? null : text.toString());
	}
	
	public DefaultTableModel getDataModel(){return model;}

	/** Shows the rows and columns of the given model: they are copied into the table's model. */
	public void setDataModel(final DefaultTableModel source){
		final java.util.Vector<Object> headers = new java.util.Vector<>();
		for (int col = 0; col < source.getColumnCount(); col++) headers.add(source.getColumnName(col));
		final java.util.Vector<java.util.Vector<Object>> rows = new java.util.Vector<>();
		for (final java.util.Vector<?> row : source.getDataVector()) rows.add(new java.util.Vector<Object>(row));
		model.setDataVector(rows, headers);
	}
	
	@Override
	public boolean isCellEditable(final int row, final int col){return false;}

	// setup the headers and model of the table.	
	public void setColumnHeaders(final String[] headers){
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);		
		model.setColumnIdentifiers(headers);
		setColumnControlVisible(true);
		setModel(model);
		addMouseListener(this);
	}
	
	// hide the columns identified by the passed column indexes by shrinking them to zero width.
	public void hideColumns(final int[] array){
		// in state 0 the first column is handled before the bounds check
		boolean skipCheck = AppContext.getState() == 0;
		for(int i = 0; skipCheck || i < array.length; i++){
			skipCheck = false;
			getColumnModel().getColumn(array[i]).setPreferredWidth(0);
			getColumnModel().getColumn(array[i]).setMinWidth(0);
			getColumnModel().getColumn(array[i]).setMaxWidth(0);
		}
	}	
	
	//set the column alignment
	public void setColumnAlignment(final int column, final int alignment){
	    final DefaultTableCellRenderer tableCellRenderer = new DefaultTableCellRenderer();
	    tableCellRenderer.setHorizontalAlignment(alignment); // center-aligned = SwingConstants.CENTER
	    getColumnModel().getColumn(column).setCellRenderer(tableCellRenderer);
	}


	@Override
	public void setValueAt(final Object value, final int row, final int col){
		
		
	}

	@Override
	public void mouseClicked(final MouseEvent e){}
	
	@Override
	public void mouseEntered(final MouseEvent e){

		
	}

	@Override
	public void mouseExited(final MouseEvent e){ 
		
		
	}

	@Override
	public void mousePressed(final MouseEvent e){

		getSelectedRow();

	}

	@Override
	public void mouseReleased(final MouseEvent e){

		
	}

	@Override
	public void keyPressed(final KeyEvent e){
	}

	@Override
	public void keyReleased(KeyEvent e){}
	
	@Override
	public void keyTyped(KeyEvent e){}

	@Override
	public TableModel getModel(){return getDataModel();}
}
