/*
 * Installs one mouse adapter on its table for both motion and exit events, keeps the hovered row
 * in hoverRow (-1 for none) and repaints the table when that row changes; each cell of the hovered
 * row is then drawn bold and, unless selected, on the pale highlight background.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

// Renders the cells of a table's match column, drawing the row under the mouse highlighted
public class HighlightRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	private static final Color highlightColor = new Color(255, 240, 180);

	private final JTable table;
	private int hoverRow = -1;

	public HighlightRenderer(JTable table) {
		super();
		this.table = table;
		MouseAdapter tracker = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent event) {
				setHoverRow(HighlightRenderer.this.table.rowAtPoint(event.getPoint()));
			}

			@Override
			public void mouseExited(MouseEvent event) {
				setHoverRow(-1);
			}
		};
		table.addMouseMotionListener(tracker);
		table.addMouseListener(tracker);
	}

	public int getHoverRow() {
		return hoverRow;
	}

	private void setHoverRow(int row) {
		// Repainting only on a change skips redraws while the pointer stays within one row;
		// rowAtPoint gives -1 below the last row, clearing the hover.
		if (row != hoverRow) {
			hoverRow = row;
			table.repaint();
		}
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		boolean hovered = row == hoverRow;
		c.setFont(table.getFont().deriveFont(hovered ? Font.BOLD : Font.PLAIN));
		// Selected cells keep the superclass's selection colours; others reset both colours
		// because the one renderer component is reused for every cell.
		if (!isSelected) {
			c.setBackground(hovered ? highlightColor : table.getBackground());
			c.setForeground(table.getForeground());
		}
		return c;
	}
}
