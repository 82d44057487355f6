/*
 * Holds the static actions behind a tree or table context menu. Each one takes the main frame and
 * the selected entry or cell, fetches the frame's session and then opens a dialog or window or
 * changes the session. Several actions first check the entry's read-only flag and show an
 * information message with labels[24] as its title in place of acting. All user-facing texts come
 * from the labels table, which the static initializer fills once from two encoded tags.
 */
package unnamed;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTreeTable;

public class TreeActions {
	// decodes the label table: two encoded tags, each split into length-prefixed chunks
	static {
		// Thirty slots, one per decoded string; index 29 is the highest read below, so decoding
		// more than thirty chunks would overflow the array.
		String[] collected = new String[30];
		int count = 0;
		String tag = "";
		int tagLen = tag.length();
		// The first chunk length is fixed; every later length is read from the tag character that
		// sits just before its chunk.
		int chunk = 22;
		int position = -1;
		int salt = 21;
		boolean secondTag = false;
		while (true) {
			// position is incremented before the window is cut, so the length character is
			// skipped: starting at -1 with chunk 22 gives substring(0, 22); position then becomes
			// 22, charAt(22) is the next length, and the next window starts at 23.
			String window = tag.substring(++position, position + chunk);
			char[] data = window.toCharArray();
			int len = data.length;
			int i = 0;
			do {
				int keyIdx = i%7;
				// The key cycles over seven values by index, and each is XORed with the tag's
				// salt; for example, i = 8 gives keyIdx 1 and key 38, so with salt 21 the
				// character is XORed with 51.
				final int key = keyIdx==0?19:keyIdx==1?38:keyIdx==2?72:keyIdx==3?107:keyIdx==4?101:keyIdx==5?107:123;
				data[i] = (char) (data[i] ^ (salt ^ key));
				i++;
			} while (i < len);
			collected[count++] = new String(data).intern();
			if ((position += chunk) < tagLen) {
				chunk = tag.charAt(position);
				continue;
			}
			if (secondTag) {
				break;
			}
			// Once the first tag is used up, its state is reset for the second tag with its own
			// first length and salt; the secondTag flag stops the loop when that tag ends too.
			tag = "";
			tagLen = tag.length();
			chunk = 20;
			position = -1;
			salt = 90;
			secondTag = true;
		}
		labels = collected;
	}
	private static final String[] labels;

	/**
	 * Builds a tree model whose root has one child per expanded schedule item, each holding its
	 * expanded activities, and shows it in an always-on-top window. Read-only entries get only the
	 * information message.
	 */
	public static void showAssignmentDialog(MainFrame4 mainFrame, EntryStore2 entry) {
		int[] fakeL = CellValue.getSentinels();
		Session session = mainFrame.getSession();
		if (entry.isReadOnly()) {
			new JOptionPane();
			JOptionPane.showMessageDialog(mainFrame, TreeActions.labels[14], TreeActions.labels[24], 1);
			return;
		}
		TreeNode2 base = new TreeNode2(new BaseNode(), false, false);
		TreeNodeTableModel model = new TreeNodeTableModel(base);
		TreeNode2 rootNode = model.getRootNode();
		GanttTask ganttTask = null;
		for (int i = 0; i < session.getItems().size(); ++i) {
			ScheduleItem aBase = (ScheduleItem) session.getItems().get(i);
			boolean hasDependency = aBase.isExpanded();
			if (hasDependency) {
				TreeNode2 s = new TreeNode2(aBase, false, false);
				// with sentinels set, the first activity is read before the size check
				for (int j = 0; (j == 0 && fakeL != null) || j < aBase.getActivities().size(); ++j) {
					GanttTask r = (GanttTask) aBase.getActivities().get(j);
					if (r.isExpanded()) {
						boolean assigned = r.getAssignedItems().contains(entry);
						// Each activity is flagged by whether the entry is among its assigned
						// items; if several match, the last one found is the one passed to the
						// mouse handler.
						if (assigned) ganttTask = r;
						TreeNode2 entryComponent = new TreeNode2(r, assigned, true);
						s.getChildren().add(entryComponent);
					}
				}
				rootNode.getChildren().add(s);
			}
		}
		GanttTask activity = ganttTask;
		String title = TreeActions.labels[5];
		// With no application context the window is created without an owner frame.
		JFrame owner = AppContext.getInstance() == null ? null : AppContext.getInstance().getFrame();
		ParentFrame lw = new ParentFrame(owner, model, title);
		JXTreeTable lt = lw.getTreeTable();
		lt.addMouseListener(new TreeTableMouseHandler2(lt, entry, session, activity, lw));
		lw.setAlwaysOnTop(true);
		lw.setVisible(true);
	}

	/**
	 * Editable entries open a settings frame on the current session; read-only ones get the
	 * message instead.
	 */
	public static void openSettings(MainFrame4 mainFrame, EntryStore2 entry) {
		Session session = mainFrame.getSession();
		if (entry.isReadOnly()) {
			new JOptionPane();
			JOptionPane.showMessageDialog(mainFrame, TreeActions.labels[1], TreeActions.labels[24], 1);
			return;
		}
		new SettingsFrame(session, entry);
	}

	/**
	 * An Item5 cell is first removed as a target and then attached to the tree's active item. If
	 * there is no active item it stays removed and nothing is attached.
	 */
	public static void attachToActive(MainFrame4 mainFrame, ColumnCell cell) {
		int[] fakeL = CellValue.getSentinels();
		Session session = mainFrame.getSession();
		Item3 fc = cell.getComponent();
		if (fc instanceof Item5) {
			session.getTree().removeTarget((ActiveTarget) fc);
			if (session.getTree().getActive() == null) return;
			session.getTree().attachItem((Item5) fc, session.getTree().getActive(), null);
			if(fakeL==null) return;
		}
		// An Analysis2 cell is attached only when the tree has an active item.
		if (fc instanceof Analysis2 && session.getTree().getActive() != null) {
			session.getTree().attachAnalysis((Analysis2) fc, session.getTree().getActive());
		}
	}

	/**
	 * The dialog is registered with the session before it is shown. A read-only entry skips the
	 * dialog and gets the information message.
	 */
	public static void showCameraShotDialog(MainFrame4 mainFrame, EntryStore2 entry) {
		int[] fakeL = CellValue.getSentinels();
		if (!entry.isReadOnly()) {
			CameraShotDialog dialog = new CameraShotDialog(TreeActions.labels[26], mainFrame, entry);
			mainFrame.getSession().registerDialog(dialog);
			dialog.setVisible(true);
			dialog.pack();
			if(fakeL==null) return;
		}
		new JOptionPane();
		JOptionPane.showMessageDialog(mainFrame, TreeActions.labels[15], TreeActions.labels[24], 1);
	}

	/**
	 * The cell's item view is cast to EntryStore2, so this action expects cells that hold entries.
	 */
	public static void showTableDialog(MainFrame4 mainFrame, ColumnCell cell) {
		int[] fakeL = CellValue.getSentinels();
		Session session = mainFrame.getSession();
		if (!((EntryStore2) cell.getItemView()).isReadOnly()) {
			TableDialogPanel panel = new TableDialogPanel(TreeActions.labels[17], mainFrame, cell);
			mainFrame.getSession().registerDialog(panel);
			session.registerDialog(panel);
			panel.setVisible(true);
			panel.pack();
			if(fakeL==null) return;
		}
		new JOptionPane();
		JOptionPane.showMessageDialog(mainFrame, TreeActions.labels[16], TreeActions.labels[10], 1);
	}

	public static void deleteComponent(MainFrame4 mainFrame, ColumnCell cell) {
		Session session = mainFrame.getSession();
		if (((EntryStore2) cell.getItemView()).isReadOnly()) {
			new JOptionPane();
			JOptionPane.showMessageDialog(mainFrame, TreeActions.labels[23], TreeActions.labels[24], 1);
			return;
		}
		// Option type 0 asks yes or no, and a result of 0 means yes, so the component is deleted
		// only after the user confirms.
		if (JOptionPane.showConfirmDialog(mainFrame, TreeActions.labels[11], TreeActions.labels[12], 0) == 0) {
			session.deleteComponent(cell);
		}
	}

	/**
	 * There is no read-only check here, only the yes or no confirmation.
	 */
	public static void removeComponent(MainFrame4 mainFrame, ColumnCell cell) {
		Session session = mainFrame.getSession();
		if (JOptionPane.showConfirmDialog(mainFrame, TreeActions.labels[13], TreeActions.labels[27], 0) == 0) {
			session.removeComponent(cell);
		}
	}

	public static void showSessionPanel(MainFrame4 mainFrame, ColumnCell cell) {
		EntryStore2 entry = (EntryStore2) cell.getItemView();
		SessionPanel sessionPanel = new SessionPanel(TreeActions.labels[21], mainFrame, cell);
		sessionPanel.setVisible(true);
		sessionPanel.pack();
	}

	public static void showBookingFrame(MainFrame4 mainFrame, ColumnCell cell) {
		BookingFrame mainDialog = new BookingFrame(TreeActions.labels[20], mainFrame, cell);
		mainDialog.build();
		mainDialog.setVisible(true);
		mainDialog.pack();
	}

	public static void showEntryPanel(MainFrame4 mainFrame, ColumnCell cell) {
		EntryPanel panel = new EntryPanel(TreeActions.labels[8], mainFrame, cell);
		panel.setVisible(true);
		panel.pack();
	}

	/**
	 * The copy is inserted into the session and then selected, so it becomes the current item.
	 */
	public static void duplicateEntry(Session session, EntryStore2 entry) {
		EntryStore2 copy = (EntryStore2) session.createCopy((CellValue) entry);
		session.insertItem(copy, false);
		session.selectItem(copy);
	}

	public static void exportEntry(MainFrame4 mainFrame, EntryStore2 entry) {
		int[] fakeL = CellValue.getSentinels();
		FileChooserDialog2 chooser = new FileChooserDialog2();
		chooser.setDialogTitle(Messages.format(TreeActions.labels[25], new Object[0]));
		chooser.setFileSelectionMode(0);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.addChoosableFileFilter(MainFrame4.imageFilter);
		chooser.setFileFilter(MainFrame4.imageFilter);
		// The entry's file name, made absolute, is preselected in the chooser.
		chooser.setSelectedFile(new File(entry.getFileName()).getAbsoluteFile());
		int returnVal = chooser.showDialog(mainFrame, Messages.format(TreeActions.labels[3], new Object[0]));
		if (returnVal == 0) {
			// labels[29] is appended to the chosen path whatever name the user typed.
			String path = new StringBuilder(String.valueOf(chooser.getSelectedFile().getAbsolutePath())).append(TreeActions.labels[29]).toString();
			try {
				// try-with-resources closes the stream even if the export throws; any failure is
				// logged and not rethrown.
				try (FileOutputStream fos = new FileOutputStream(path)) {
					entry.exportData(new ExportWriter(fos), TreeActions.labels[19], TreeActions.labels[2], null, false, null);
					System.out.println(TreeActions.labels[7]);
				}
			} catch (Exception e) {
				Log.logger.error(new StringBuilder(TreeActions.labels[18]).append(Log.describe(e)).toString());
			}
			chooser.setVisible(true);
		}
	}

	public static void removeEntry(MainFrame4 mainFrame, EntryStore2 entry) {
		Session session = mainFrame.getSession();
		if (entry.isReadOnly()) {
			new JOptionPane();
			JOptionPane.showMessageDialog(mainFrame, TreeActions.labels[9], TreeActions.labels[24], 1);
			return;
		}
		if (JOptionPane.showConfirmDialog(mainFrame, TreeActions.labels[4], TreeActions.labels[28], 0) == 0) {
			session.removeItem(entry);
		}
	}

	/**
	 * The context menu validates the entry against the session's visible range and view mode. The
	 * frame is repainted in every case, and a message is shown only when validate returns one that
	 * is not null or empty.
	 */
	public static void validateEntry(MainFrame4 mainFrame, EntryStore2 entry, boolean b) {
		String msg = mainFrame.getContextMenu().validate(entry, b, mainFrame.getSession().getViewStart(), mainFrame.getSession().getViewEnd(), mainFrame.getSession().getViewMode());
		mainFrame.repaint();
		if (!CollectionUtil.isNullOrEmpty(msg)) {
			new JOptionPane();
			JOptionPane.showMessageDialog(mainFrame, msg, TreeActions.labels[24], 1);
		}
	}

	public static void showInTimeline(MainFrame4 mainFrame, CellValue shot) {
		TimelinePanel timeline = mainFrame.getTimeline();
		Calendar calendar = timeline.getCalendar();
		Layout2 layout = timeline.getLayoutState();
		TrackState track = (TrackState) timeline.getSelection();
		if (shot != null) {
			// Scrolls so the shot's start sits mid-window: start frame 900, gridTop 100 and height
			// 600 give 800 - 300 = 500.
			int v = shot.getStartFrame() - CalendarView.gridTop;
			int h = mainFrame.getHeight() / 2;
			mainFrame.getMainScroll().getVerticalScrollBar().setValue(v - h);
			calendar.setTime(shot.getStartDate().getTime());
			// The time scale is derived from the shot's duration, and the scroll offset of minus
			// half a row height keeps the target row in view.
			layout.formatter = TimeFormatter.convert(TimeFormat.fromMillis((long) shot.getDuration()));
			timeline.scrollTo(calendar, layout.formatter, -layout.rowHeight / 2);
			int index = (Integer) mainFrame.getTabIndexes().get(TreeActions.labels[6]);
			mainFrame.getTabs().setSelectedIndex(index);
			track.selectedItem = shot;
		}
	}

	public static void openTimelineWindow(MainFrame4 mainFrame, EntryStore2 entry) {
		Session session = mainFrame.getSession();
		// The entry is activated in the session before the panel that displays it is built.
		session.activate(entry);
		TimelinePanel timeline = new TimelinePanel(mainFrame, entry);
		JScrollPane scroll = new JScrollPane(timeline);
		// Constants 31 and 22 mean no horizontal scroll bar and an always-visible vertical one.
		scroll.setHorizontalScrollBarPolicy(31);
		scroll.setVerticalScrollBarPolicy(22);
		timeline.setScrollPane(scroll);
		int timelineH = timeline.getContentHeight();
		// The window is as wide as the main frame and as tall as the timeline's content.
		Dimension preferredSize = new Dimension(mainFrame.getWidth(), timelineH);
		scroll.getVerticalScrollBar().setUnitIncrement(MainFrame4.scrollUnitIncrement);
		timeline.setPreferredSize(preferredSize);
		JFrame frame = new JFrame(new StringBuilder(TreeActions.labels[0]).append(entry.getFileName()).toString());
		// Close operation 2 disposes only this window, leaving the main frame running.
		frame.setDefaultCloseOperation(2);
		frame.getContentPane().add(scroll, TreeActions.labels[22]);
		frame.setPreferredSize(preferredSize);
		frame.pack();
		frame.setVisible(true);
	}
}
