/*
 * Reacts to mouse presses on a JXTreeTable whose rows hold ActivityElement values. A press acts on
 * the table's selected row and column rather than the pointer position, and does nothing when that
 * row's value is null. A left press in column 1 flips the node's selected state and queues,
 * through the dialog's addOnClose, a membership change between the element and the parent
 * ChartOrderItem, followed by a project notification. A right press opens a MouseTarget popup at
 * the press point.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

import unnamed.Point2;

class TreeTableMouseHandler implements MouseListener {
	final ScheduleTreeTable outer;

	TreeTableMouseHandler(ScheduleTreeTable host, final JXTreeTable liveTable, final ChartOrderItem model,
			final Project context, TreeTableDialog table2) {
		this.outer = host;
		treeTable = liveTable;
		parent = model;
		this.context = context;
		this.table = table2;

	}

	private final JXTreeTable treeTable;

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	private final ChartOrderItem parent;

	private final Project context;
	private final TreeTableDialog table;

	@Override
	public void mousePressed(MouseEvent e) {
		Point2 O = new Point2(e.getX(), e.getY());

		int row = treeTable.getSelectedRow();
		int col = treeTable.getSelectedColumn();

		TreePath path = treeTable.getPathForRow(row);
		TreeNode node = (TreeNode) path.getLastPathComponent();
		boolean hard = RootNode2.isSecondaryFlag();
		final ActivityElement entity = (ActivityElement) node.getValue();
		if (entity == null) {
			return;
		}
		switch (e.getButton()) {
		case MouseEvent.BUTTON1:
			List<ActivityElement> toRemove = new ArrayList<>();
			List<ActivityElement> toBeRemoved = null;

			int cnt = 0;
			if (col == 1) {
				// visible is read before the toggle, so the queued change uses the old value: a
				// true cell leads to removal when the dialog closes, a false one to the add calls.
				boolean visible = (boolean) treeTable.getValueAt(row, col);

				node.setSelected(!visible);
				final ChartOrderItem finalParent = this.parent;
				final Project project1 = this.context;

				// Nothing changes in the parent or the project until the dialog runs its close
				// actions; the entity is then updated on both sides and passed to notifyChanged.
				Runnable run = () -> {

					boolean everyItem = RootNode2.isPrimaryFlag();
					if (visible) {

						finalParent.removeChild(entity);

						entity.removeMember(finalParent, true);
					} else {

						finalParent.addChild(entity);
						entity.addMember(finalParent, true);
						if (!everyItem) {
							finalParent.removeChild(entity);
							entity.removeMember(finalParent, true);
						}

					}

					project1.notifyChanged(entity);

				};
				this.table.addOnClose(run);

				if (!hard) {
					break;
				}
			} else {
				break;
			}

			// with the secondary flag set, the click also opens the popup menu
		case MouseEvent.BUTTON3:

			// The popup position is the press point within the source component, cast to int.
			MouseTarget popupMenu = new MouseTarget(e.getComponent(), entity, (int) O.x, (int) O.y);
			popupMenu.dispatch();

			break;
		default:
			break;
		}

	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

}
