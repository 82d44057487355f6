/*
 * Handles mouse presses on a JXTreeTable whose rows hold TreeNode2 nodes wrapping tasks. Each
 * press first clears the selected flag of every row node except the selected row, then reads the
 * task of the selected row. A left press on column 1 toggles whether an ActivityEntry is attached
 * to the model entry, with the update run through the frame, or shows an information dialog for a
 * ScheduleItem; a right press opens a context menu at the pressed point. Other buttons, and rows
 * without a task, end handling with no further effect.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import geometry.Point3;
import org.jdesktop.swingx.JXTreeTable;

class TreeTableMouseHandler2 implements MouseListener {
	private final JXTreeTable treeTable;
	private final EntryStore2 model;
	private final Session session;
	private final ActivityEntry owner;
	private final ParentFrame frame;
	TreeTableMouseHandler2(
		JXTreeTable treeTable, final EntryStore2 model, final Session session, final ActivityEntry owner, final ParentFrame frame) {
		super();
		this.treeTable = treeTable;
		this.model = model;
		this.session = session;
		this.owner = owner;
		this.frame = frame;
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		// Captured first so the popup opens at the press position, relative to the pressed
		// component.
		final Point3 point = new Point3(e.getX(), e.getY());
		final int[] flags = CellValue.getFlags();
		final JXTreeTable treeTable = this.treeTable;
		final int selrow = treeTable.getSelectedRow();
		final int selcol = treeTable.getSelectedColumn();
		// with flags set, the first row is visited before the row count is checked
		int i = 0;
		boolean checkBound = flags == null;
		while (!checkBound || i < treeTable.getRowCount()) {
			checkBound = true;
			// Only the selected row keeps its selected flag; every other row node is set to false.
			if (i != selrow) {
				TreeNode2 node = (TreeNode2) treeTable.getPathForRow(i).getLastPathComponent();
				node.setSelected(false);
			}
			i++;
		}
		final TreePath ts = treeTable.getPathForRow(selrow);
		final TreeNode2 node = (TreeNode2) ts.getLastPathComponent();
		final Task task = (Task) node.getValue();
		// A node without a task ends handling here, for every button.
		if (task == null)
			return;
		switch (e.getButton()) {
		case MouseEvent.BUTTON1:
			new ArrayList<>();
			if (selcol == 1) {
				if (task instanceof ActivityEntry) {
					final ActivityEntry ownerTask = (ActivityEntry) task;
					// The current check value is read from the cell and the node is set to its
					// inverse at once, while the attach or detach runs later in the runnable.
					final boolean isSelected = ((Boolean) treeTable.getValueAt(selrow, selcol)).booleanValue();
					node.setSelected(!isSelected);
					// Attaches model and task to each other when the cell was unchecked and
					// detaches them when it was checked, then reports the model, the owner (after
					// detaching it from the model) and the clicked task as changed to the session.
					final Runnable runnable = () -> {
						final int[] flags1 = CellValue.getFlags();
						if (!isSelected) {
							model.attach((EntryItem) task);
							task.attach(model);
							if (flags1 != null) {
								model.detach();
								task.detach(model);
							}
						} else {
							model.detach();
							task.detach(model);
						}
						session.entryChanged(model);
						if (owner != null) {
							owner.detach(model);
							session.entryChanged(owner);
						}
						session.entryChanged(ownerTask);
					};
					// The update is handed to the frame to run instead of being run inside this
					// handler.
					frame.runTask(runnable);
					// With no flags the handler ends after an activity; with flags set it goes on
					// to the ScheduleItem check.
					if (flags == null)
						return;
				}
				if (task instanceof ScheduleItem) {
					new JOptionPane();
					// messages[0] is the dialog text and messages[1] its title.
					JOptionPane.showMessageDialog(frame, TreeTableMouseHandler2.messages[0], 
						TreeTableMouseHandler2.messages[1], JOptionPane.INFORMATION_MESSAGE);
					// With flags set this leaves the switch and opens the popup menu as well;
					// otherwise handling ends after the dialog.
					if (flags != null)
						break;
					return;
				}
			}
			// Left presses on any column other than 1 do nothing more.
			return;

		// Right presses leave the switch and fall to the popup menu below.
		case MouseEvent.BUTTON3:
			break;
		default:
			return;
		}
		final InputContext menu = new InputContext(e.getComponent(), task, (int) point.x, (int) point.y);
		menu.showPopup();
	}

	@Override
	public void mouseExited(final MouseEvent e) {
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
	}

	/**
	 * The dialog's text and title, decoded once when the class loads.
	 */
	private static final String[] messages;
	static {
		// the packed text holds length-prefixed parts, each XOR-ed with a 7-value cycle and 100
		final String[] decoded = new String[2];
		int count = 0;
		final String string = "";
		final int length = string.length();
		char c = '/';
		int chgindex = -1;
		for (;;) {
			chgindex++;
			final char[] converted = string.substring(chgindex, chgindex + c).toCharArray();
			int off = 0;
			do {
				int mask;
				switch (off % 7) {
				case 0:
					mask = 22;
					break;
				case 1:
					mask = 91;
					break;
				case 2:
					mask = 126;
					break;
				case 3:
					mask = 77;
					break;
				case 4:
					mask = 42;
					break;
				case 5:
					mask = 36;
					break;
				default:
					mask = 44;
				}
				converted[off] = (char) (converted[off] ^ (100 ^ mask));
				off++;
			} while (off < converted.length);
			decoded[count++] = new String(converted).intern();
			if ((chgindex += c) < length) {
				c = string.charAt(chgindex);
				continue;
			}
			break;
		}
		messages = decoded;
	}
}
