package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * On a right-button press, selects the table row under the pointer and hands the event to
 * TransformListDialog.handleRightClick. Nothing happens while MainFrame4's context menu window is
 * already visible.
 */
class TableRightClickListener extends MouseAdapter {
	final TransformListDialog owner;
	
	private final JTable table;
	
	TableRightClickListener(final TransformListDialog owner, final JTable table) {
		this.owner = owner;
		this.table = table;
	}
	
	@Override
	public void mousePressed(final MouseEvent e) {
		final PlaybackTimer contextMenu = MainFrame4.getInstance().getContextMenu();
		if(SwingUtilities.isRightMouseButton(e) && !contextMenu.isWindowVisible()) {
			final int row = this.table.rowAtPoint(e.getPoint());
			// rowAtPoint returns -1 when the point is off every row, for example below the last
			// one, so no selection or callback happens there.
			if(row >= 0 && row < this.table.getRowCount()) {
				this.table.setRowSelectionInterval(row, row);
				this.owner.handleRightClick(e);
			}
		}
		
	}
}
