/*
 * Paints unselected rows in alternating colors: even rows keep the table background and odd rows
 * turn light gray, so row 3 is gray. Selected rows keep the renderer's own colors.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table whose unselected rows alternate in background color.
 */
class StripedTable extends JTable {
	private static final long serialVersionUID = 1L;
	final MainWindow2 owner;

	StripedTable(MainWindow2 owner, TableModel m) {
		super(m);
		this.owner = owner;
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		var comp = super.prepareRenderer(renderer, row, column);
		if (!isRowSelected(row)) {
			comp.setBackground(row % 2 == 0 ? getBackground() : Color.LIGHT_GRAY);
		}
		return comp;
	}
}
