/*
 * Tree table that lists schedule items and keeps in step with item change events. Added, removed,
 * updated and selected events rebuild the rows from a fresh snapshot of the shared tree model and
 * drop the selection, unless the updating flag is set. The resize, move and reset actions read the
 * selection held by the main frame's content view. They change its start and end calendars within
 * its bounds and refresh it in the project. Display strings and lookup keys come from a table
 * unpacked once in the static initializer.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTreeTable;

/**
 * The key and action handlers are empty; the item change handlers do the work.
 */
public class ScheduleTreeTable extends DndTreeTable 
	implements ItemChangeListener, Refreshable, ActionListener {
	
	/**
	 * Source of the snapshot loaded by each rebuilding item handler.
	 */
	private TreeModelSupport treeModel = null;
	/**
	 * While true, all five item handlers return without touching the table.
	 */
	private boolean suppressEvents = false;
	/**
	 * Index of the column whose key matches the date column key, or -1 when none matched or the
	 * keys are null.
	 */
	private int dateColumnIndex = -1;
	
	@Override
	public void setUpdating(boolean updating) {
		suppressEvents = updating;
	}

	@Override
	public boolean isUpdating() {
		return suppressEvents;
	}

	public int getDateColumnIndex() {
		return dateColumnIndex;
	}
	
	public ScheduleTreeTable(final TreeModelSupport treeModel, 
			final FilteredTreeTableModel treeTableModel, final String[] header, final ConfigMap map,
			final boolean resize, final int margin, final ConfigMap map2, final ConfigMap map3, 
			final ArrayList<ConfigMap> list, final ConfigMap map4) {
		
		super(treeTableModel, map, resize, margin, map2, map3, list, map4);
		boolean skipCheck = RootNode2.readFlagA();
	
		String[] columns = treeTableModel.getColumnKeys();
		
		if (columns != null) {
			for (int i = 0; skipCheck || i < columns.length; i++) {
				skipCheck = false;
				
				// The loop does not break, so a later equal key overrides an earlier match.
				if (columns[i].equals(decodedStrings[3]))
					dateColumnIndex = i;
			}
		}
		
		this.treeModel = treeModel;
	}
	
	
	public ScheduleTreeTable(final TreeModelSupport treeModel, final FilteredTreeTableModel treeTableModel, final TreeCellRenderer renderer, final int offset) {
		super(treeTableModel, renderer, offset);
		boolean checkBound = RootNode2.readFlagB();

		String[] columns = treeTableModel.getColumnKeys();
		
		if (columns != null) {
			for (int i = 0; !checkBound || i < columns.length; i++) {
				checkBound = true;
				
				// This constructor matches decodedStrings[1], the same string kept as defaultKey,
				// while the other constructor matches decodedStrings[3].
				if (columns[i].equals(decodedStrings[1]))
					dateColumnIndex = i;
			}
		}

		this.treeModel = treeModel;
	}

	/**
	 * Opens an always-on-top dialog with a checkable tree of the project's resources, one child
	 * per resource under an empty root. Each child is pre-checked when the resource's members
	 * contain the edited item, and closing the dialog refreshes that item in the project.
	 */
	@SuppressWarnings("unchecked")
	public void showPopup(final Project project, final ChartOrderItem edit) {		
		boolean checkBound = RootNode2.readFlagB();
		CheckableTreeTableModel model = new CheckableTreeTableModel(new TreeNode(new ActivityElement(), false, false));
		TreeNode root = (TreeNode) model.getRoot();
		
		for (int i = 0; !checkBound || i < project.getResources().size(); i++) {
			checkBound = true;
			ActivityElement activity = project.getResources().get(i);
			TreeNode child = new TreeNode(activity, false, false);
			boolean checked = activity.getMembers().contains(edit);
			root.getChildren().add(new TreeNode(activity, checked, true));
		}
		
		String title = decodedStrings[8];
		// With no current application context the dialog gets no parent frame.
		JFrame frame = (AppContext3.getCurrent() != null ? AppContext3.getCurrent().getFrame() : null);
		final TreeTableDialog dialog = new TreeTableDialog(frame, model, title);
		dialog.addOnClose(() -> project.refreshItem(edit));
		
		JXTreeTable table = dialog.getTreeTable();
		table.addMouseListener(new TreeTableMouseHandler(this, table, edit, project, dialog));
		
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
	}
	
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// Keeps the new lead path and its last node; a cleared selection sets both to null.
		pressedPath = e.getNewLeadSelectionPath();
		
		if (pressedPath == null)
			this.selectedNode = null;			
		else
			this.selectedNode = (TreeNode5) pressedPath.getLastPathComponent();						
	}

	@Override
	public void keyPressed(KeyEvent event) { }

	@Override
	public void keyReleased(KeyEvent event) { }
	
	@Override
	public void keyTyped(KeyEvent event) {	}

	@Override
	public void actionPerformed(ActionEvent event) {}

	@Override
	protected void prepareChange() {
		// Clears the global selection, skipping it when no SelectionManager instance is returned.
		if (SelectionManager.getInstance() != null)
			SelectionManager.getInstance().clearSelection();
	}

	@Override
	public void onItemSelected(EventPayload3 payload) {
		// Rebuilds the rows from a new snapshot, then removes every selected path so no selection
		// from the old rows remains. Added, removed and updated events do the same; a cleared
		// event only repaints.
		if (isUpdating())
			return;
		
		TreeNode2 snapshot = treeModel.createSnapshot();
		loadData(snapshot, true, true);
		TreeSelectionModel selectionModel = getTreeSelectionModel();
		TreePath[] selectionPaths = selectionModel.getSelectionPaths();
		selectionModel.removeSelectionPaths(selectionPaths);	
	}

	@Override
	public void onItemCleared(EventPayload3 payload) {
		if (isUpdating())
			return;
		
		repaint();
	}

	@Override
	public void onItemAdded(EventPayload3 payload) {
		if (isUpdating())
			return;
		
		TreeNode2 snapshot = treeModel.createSnapshot();
		loadData(snapshot, true, true);
		TreeSelectionModel selectionModel = getTreeSelectionModel();
		TreePath[] selectionPaths = selectionModel.getSelectionPaths();
		selectionModel.removeSelectionPaths(selectionPaths);	
	}

	@Override
	public void onItemRemoved(EventPayload3 payload) {
		if (isUpdating())
			return;
		
		TreeNode2 snapshot = treeModel.createSnapshot();
		loadData(snapshot, true, true);
		TreeSelectionModel selectionModel = getTreeSelectionModel();
		TreePath[] selectionPaths = selectionModel.getSelectionPaths();
		selectionModel.removeSelectionPaths(selectionPaths);
	}

	@Override
	public void onItemUpdated(EventPayload3 payload) {
		if (isUpdating())
			return;
		
		TreeNode2 snapshot = treeModel.createSnapshot();
		loadData(snapshot, true, true);
		TreeSelectionModel selectionModel = getTreeSelectionModel();
		TreePath[] selectionPaths = selectionModel.getSelectionPaths();
		selectionModel.removeSelectionPaths(selectionPaths);
	}
	

	/**
	 * Walks the visible rows for a node whose level is this very item (identity, not equals) as a
	 * ChartOrderItem or TimelineTask, selects and expands it, then shows the tab keyed by
	 * decodedStrings[10]. When readFlagA returns false the walk stops at the first match.
	 */
	public void selectRowFor(final MainFrame frame, final RootNode2 item) {
		boolean flag = RootNode2.readFlagA();

		if (item == null || frame == null)
			return;

		boolean skipCheck = flag;
		for (int i = 0; skipCheck || i < getRowCount(); i++) {
			skipCheck = false;
			TreePath path = getPathForRow(i);
			TransferableNode cp = ((TreeNode5) path.getLastPathComponent()).getTransferable();

			if (cp.getLevel() instanceof ChartOrderItem) {
				if ((ChartOrderItem) cp.getLevel() == item) {
					setRowSelectionInterval(1, i);
					expandPath(path);
					if (!flag)
						break;
				}	
			}				
			
			if (cp.getLevel() instanceof TimelineTask && (TimelineTask) cp.getLevel() == item) {
				setRowSelectionInterval(1, i);
				expandPath(path);
				if (!flag)
					break;
			}					
		}

		HashMap tabIndexes = frame.getTabIndexes();
		frame.getTabs().setSelectedIndex((Integer) tabIndexes.get(decodedStrings[10]));			
	}
	
	
	/**
	 * Selects and expands the row whose node carries the given item or bond and
	 * shows the tab of this table.
	 */
	public void handleItemAction(final MainFrame frame, final BaseItem item) {
		if (item == null || frame == null)
			return;

		for (int i = 0; i < getRowCount(); i++) {
			TreePath path = getPathForRow(i);
			TransferableNode cp = ((TreeNode5) path.getLastPathComponent()).getTransferable();
			if (cp.getLevel() == item) {
				setRowSelectionInterval(i, i);
				expandPath(path);
				break;
			}
		}

		// Uses the same tab key as selectRowFor.
		HashMap tabIndexes = frame.getTabIndexes();
		frame.getTabs().setSelectedIndex((Integer) tabIndexes.get(decodedStrings[10]));
	}

	/**
	 * Shifts the selected item so it starts at a date picked in a dialog seeded with its current
	 * start, keeping its duration, and clamps the shift to the item's bounds.
	 */
	public void resizeEvent(final MainFrame frame) {
		Project project = frame.getSession();
		SelectionState3 cs = (SelectionState3) frame.getContentView().getSelection();
		
		// Start, end and lower bound are read before recalculate; upper bound and limit are read
		// after it.
		Calendar eventStart = cs.business.getStart();
		Calendar eventEnd = cs.business.getEnd();
		Calendar l1 = cs.business.getLowerBound();
		
		boolean flag = RootNode2.readFlagA();	
		cs.business.recalculate();		
		Calendar u1 = cs.business.getUpperBound();
		Calendar u2 = cs.business.getLimit();
		long newStart = 0;
		long newEnd = 0;
		
		DateTimeDialog dialog = new DateTimeDialog(2, eventStart.getTime());
		// Requested shift in milliseconds from the current start to the picked date.
		long offset1 = dialog.getDate().getTime() - eventStart.getTimeInMillis();
		
		long eventMillis = 0;
		
		eventMillis = cs.business.getDurationMillis();
		
		// limit1 is the largest shift that keeps the end at or before the limit; limit2 is the
		// largest that keeps the start at or before the upper bound.
		long limit1 = u2.getTimeInMillis() - (eventStart.getTimeInMillis() + eventMillis);
		long limit2 = u1.getTimeInMillis() - eventStart.getTimeInMillis();
		// Example: start 1000, duration 500, lower 900, upper 3000, limit 3200, picked 2000. This
		// gives offset1 1000, limit2 2000, limit1 1700, span 1000, new start 2000 and new end
		// 2500.
		long span = Math.min(Math.max(offset1, l1.getTimeInMillis() - eventStart.getTimeInMillis()), Math.min(limit2, limit1));
		
		newStart = eventStart.getTimeInMillis() + span;
		newEnd = eventStart.getTimeInMillis() + span + eventMillis;

		// The checks are strict. The example passes, but picking 4000 clamps span to 1700, giving
		// new end 3200, which is not below the limit 3200, so the move is rejected and the error
		// dialog shows.
		if (u1.getTimeInMillis() > newStart && u2.getTimeInMillis() > newEnd && l1.getTimeInMillis() < newStart) {
			eventStart.setTimeInMillis(eventStart.getTimeInMillis() + span);
			// The end is recomputed from the shifted start, so the duration is kept.
			eventEnd.setTimeInMillis(eventStart.getTimeInMillis() + eventMillis);
			cs.business.setModified(true);
			
			// A successful shift returns here when readFlagA returned false.
			if (!flag) {
				project.refreshItem((ChartOrderItem) cs.business);
				repaint();
				return;
			}
		}
		
		new JOptionPane();
		// The message is decodedStrings[0] plus the picked date formatted with decodedStrings[9];
		// the title is decodedStrings[6].
		JOptionPane.showMessageDialog(this, decodedStrings[0] + DateUtils.formatDateWith(dialog.getDate(),
					decodedStrings[9]) + "", decodedStrings[6],
				JOptionPane.ERROR_MESSAGE);
		
		// The item is refreshed and the table repainted after the error dialog as well.
		project.refreshItem((ChartOrderItem) cs.business);

		repaint();
	}
	
	/**
	 * Treats the picked date as the item's new end: the dialog is seeded with the end, and the
	 * start shifts so the item ends at the picked time with its duration kept.
	 */
	public void moveEvent(final MainFrame frame) {
		boolean flag = RootNode2.readFlagB();
		Project project = frame.getSession();
		SelectionState3 cs = (SelectionState3) frame.getContentView().getSelection();
		// Here eventStart holds the end calendar and eventEnd the start calendar.
		Calendar eventStart = cs.business.getEnd();
		Calendar eventEnd = cs.business.getStart();
		
		Calendar l1 = cs.business.getLowerBound();
		
		cs.business.recalculate();
		
		Calendar u1 = cs.business.getUpperBound();
		Calendar u2 = cs.business.getLimit();
        long newStart = 0;
        long newEnd = 0;
		
		DateTimeDialog dialog = new DateTimeDialog(2, eventStart.getTime());
		
		long eventMillis = 0;	
		
		eventMillis = cs.business.getDurationMillis();
		Calendar end = Calendar.getInstance();
		// The implied new start is the picked date minus the duration; limit0 is its distance from
		// the current start.
		end.setTimeInMillis(dialog.getDate().getTime() - eventMillis);
		long limit0 = end.getTimeInMillis() - eventEnd.getTimeInMillis();
		// limit1 caps the shift by the upper bound for the start, and limit2 by the limit for the
		// end, as in resizeEvent.
		long limit1 = u1.getTimeInMillis() - eventEnd.getTimeInMillis();		
		long limit2 = u2.getTimeInMillis() - (eventEnd.getTimeInMillis() + eventMillis);
		long valid = l1.getTimeInMillis() - eventEnd.getTimeInMillis();
		
		long span = Math.min(limit1, limit2);
		// Example: start 1000, duration 500, lower 900, upper 3000, limit 3200, picked end 2500.
		// The implied start is 2000, limit0 1000, span 1000, new start 2000 and new end 2500.
		span = Math.min(Math.max(limit0, l1.getTimeInMillis() - eventEnd.getTimeInMillis()), span);
		newStart = eventEnd.getTimeInMillis() + span;
		newEnd = eventEnd.getTimeInMillis() + span + eventMillis;

		if (u1.getTimeInMillis() > newStart && u2.getTimeInMillis() > newEnd && l1.getTimeInMillis() < newStart) {
			// The start calendar shifts by span and the end calendar is set to the new start plus
			// the duration.
			eventEnd.setTimeInMillis(eventEnd.getTimeInMillis() + span);
			eventStart.setTimeInMillis(eventEnd.getTimeInMillis() + eventMillis);
			cs.business.setModified(true);
			
			// A successful shift returns here when readFlagB returned true.
			if (flag) {
				project.refreshItem((ChartOrderItem) cs.business);
				repaint();
				return;
			}
		}	
		
		new JOptionPane();
		// The message is decodedStrings[7] plus the picked date formatted with decodedStrings[4];
		// the title is decodedStrings[2].
		JOptionPane.showMessageDialog(this, decodedStrings[7] + DateUtils.formatDateWith(dialog.getDate(),
						decodedStrings[4]) + "", decodedStrings[2],
					JOptionPane.ERROR_MESSAGE);
		
		project.refreshItem((ChartOrderItem) cs.business);
		repaint();
	}
	
	/**
	 * Copies year through second of the original start and end into the current calendars, clears
	 * the modified flag, then refreshes the item.
	 */
	public void resetEvent(final MainFrame frame) {
		Project project = frame.getSession();
		SelectionState3 cs = (SelectionState3) frame.getContentView().getSelection();
		Calendar eventStart = cs.business.getStart();
		Calendar gs = cs.business.getOriginalStart();			
		// Calendar.set with these six fields leaves the millisecond field as it was.
		eventStart.set(gs.get(Calendar.YEAR), gs.get(Calendar.MONTH), gs.get(Calendar.DAY_OF_MONTH), 
				gs.get(Calendar.HOUR_OF_DAY), gs.get(Calendar.MINUTE), gs.get(Calendar.SECOND));
		Calendar eventEnd = cs.business.getEnd();
		Calendar ge = cs.business.getOriginalEnd();
		eventEnd.set(ge.get(Calendar.YEAR), ge.get(Calendar.MONTH), ge.get(Calendar.DAY_OF_MONTH), 
				ge.get(Calendar.HOUR_OF_DAY), ge.get(Calendar.MINUTE), ge.get(Calendar.SECOND));

		cs.business.setModified(false);
		
		project.refreshItem((ChartOrderItem) cs.business);
	}
	
	/**
	 * Brings the given item into view and makes it the current selection. It scrolls the item
	 * toward the vertical middle of the frame and sets the view date from the item's start. It
	 * then switches to the tab keyed by decodedStrings[5].
	 */
	public void scrollToItem(final MainFrame frame, final RootNode2 canvas) {
		Project project = frame.getSession();
		CalendarView view = frame.getContentView();
		Calendar targetCal = view.getCurrentDate();
        DrawContext d = view.getViewModel();		
		SelectionState3 cs = (SelectionState3) view.getSelection();			
		
		// A null item returns after the view, date, model and selection were read, with nothing
		// changed.
		if (canvas == null)
			return;
		
		// Example: row index 900, gridTop 100 and frame height 600 give a scroll value of 800 -
		// 300 = 500.
		int rowOffset = canvas.getRowIndex() - CalendarView.gridTop;
		int adjust = frame.getHeight() / 2;
		frame.getScrollPane().getVerticalScrollBar().setValue(rowOffset - adjust);
		targetCal.setTime(canvas.getStart().getTime());
		// The view unit is derived from the item's length in seconds, converted to milliseconds.
		d.unit = DateUtil.fromDelta(Dialogs.toMillis((long) canvas.getLengthSeconds()));
		// -d.width / 2 divides the negated width, truncating toward zero: a width of 7 gives -3.
		targetCal.setTime(view.nextPeriodStart(targetCal, d.unit, -d.width / 2).getTime());
				
		int idx = frame.getTabIndexes().get(decodedStrings[5]);
		frame.getTabs().setSelectedIndex(idx);			
		cs.business = canvas;	
	}

	@Override
	protected Runnable createRefreshTask() {
			// The refresh task does nothing.
			return () -> {
				
			};
	}	
	
	static final private String[] decodedStrings;
    static final private String defaultKey;

		static {
			// There are eleven slots. The first decode call fills from slot 0 and returns the next
			// free slot, where the second call continues with its own key and first length.
			String[] decodeStrings = new String[11];
			int pos = 0;
			pos = decode("", 32, '"', decodeStrings, pos);
			decode("", 74, '\u0013', decodeStrings, pos);
			
			decodedStrings = decodeStrings;
			// defaultKey is the same string the second constructor uses to find the date column.
			defaultKey = decodedStrings[1];
		}

		/**
		 * Unpacks length-prefixed strings whose characters are masked with the key
		 * and a rotating table; returns the next free slot in the target.
		 */
		private static int decode(String encode, int key, int length, String[] target, int pos) {
			// k starts at -1 so the first segment begins at index 0. After a segment k sits on the
			// next length character, which the following k++ skips.
			int k = -1;
			while (true) {
				k++;
				char[] chars = encode.substring(k, k + length).toCharArray();
				int iterator = 0;
				do {
					// The mask is key XORed with the table value for the position modulo 7, so it
					// repeats every seven characters.
					chars[iterator] = (char) (chars[iterator] ^ (key ^ keyMask(iterator % 7)));
					iterator++;
				} while (iterator < chars.length);
				
				target[pos++] = new String(chars).intern();
				
				k += length;
				if (k >= encode.length())
					return pos;
				length = encode.charAt(k);
			}
		}

		/**
		 * Positions 0 to 5 have their own values; position 6 takes the default.
		 */
		private static int keyMask(int i) {
			switch (i) {
				
				case 0:
					return 19;
				case 1:
					return 85;
				case 2:
					return 25;
				case 3:
					return 103;
				case 4:
					return 58;
				case 5:
					return 41;
				default:
					return 73;
			}
		}
	
}
