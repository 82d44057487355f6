/*
 * On a right-button press, selects only the table row under the pointer and hands the event to the
 * owner dialog. Nothing happens when the main frame's status bar window is visible.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

class RightClickSelectListener extends MouseAdapter {
	final RowEditorDialog owner;
	private final JTable table;

	RightClickSelectListener(RowEditorDialog owner, JTable table) {
		this.owner = owner;
		this.table = table;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		MainFrame frame = MainFrame.getInstance();
		PlaybackTimer statusBar = frame.getStatusBar();

		if (!SwingUtilities.isRightMouseButton(e) || statusBar.isWindowVisible())
			return;

		int row = table.rowAtPoint(e.getPoint());

		// rowAtPoint gives -1 below the last row, so presses on empty space do nothing.
		if (row < 0 || row >= table.getRowCount())
			return;

		table.setRowSelectionInterval(row, row);
		owner.handle(e);
	}
}
