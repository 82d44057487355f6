/*
 * A JTable that outlines the selected row. It hands the model straight to JTable and only stores
 * the owning window. Its prepareRenderer gives each cell of a selected row a red top and bottom
 * line plus one pixel of side padding, so the row reads as one band.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

//just to show a border around selected row
class BorderedTable extends JTable {
    private static final long serialVersionUID = 1L;
	
    BorderedTable(MainWindow2 mainWindow2, TableModel m) {
    	super(m);
    	owner=mainWindow2;
    }
    
	private Border redMatteBorder = new MatteBorder(1, 0, 1, 0, Color.RED);
    private Border emptyBorder = new EmptyBorder(0, 1, 0, 1);
    /**
     * Built once per table from the two borders above and reused for every selected cell instead
     * of being created on each paint.
     */
    private Border compoundBorder = new CompoundBorder(redMatteBorder, emptyBorder);
    final MainWindow2 owner;

    //just to show a border around selected row
    @Override
	public Component prepareRenderer(TableCellRenderer renderer, int rowIndex,
            int vColIndex) {
        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
        // The cast assumes the renderer returns a JComponent; any other AWT component would throw
        // ClassCastException here.
        JComponent jc = (JComponent)c;
        if (isRowSelected(rowIndex)) {
            jc.setBorder(compoundBorder);
        }
        return c;
    }
}
