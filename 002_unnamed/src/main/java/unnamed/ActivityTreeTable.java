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

public class ActivityTreeTable extends DraggableTreeTable implements ProjectListener2, DragAware, ActionListener {
	private static final String[] strings;
	private static final String keyName;

	private TaskOutline selectionSource = null;
	private boolean suppressed = false;
	private int selectedIndex = -1;

	// decodes the packed string table: two blocks of length-prefixed segments, each with its own key
	static {
		String[] decoded = new String[11];

		int count = 0;
		String input = "";
		int inputLen = input.length();
		char segmentLen = '\u0006';
		int pos = -1;
		int key = 72;
		boolean lastBlock = false;
		while (true) {
			pos++;
			String part = input.substring(pos, pos + segmentLen);
			char[] chars = part.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: {
						mask = 94;
						break;
					}
					case 1: {
						mask = 58;
						break;
					}
					case 2: {
						mask = 17;
						break;
					}
					case 3: {
						mask = 33;
						break;
					}
					case 4: {
						mask = 100;
						break;
					}
					case 5: {
						mask = 69;
						break;
					}
					default: {
						mask = 4;
						break;
					}
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			pos += segmentLen;
			if (pos < inputLen) {
				segmentLen = input.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			input = "";
			inputLen = input.length();
			segmentLen = '"';
			pos = -1;
			key = 58;
			lastBlock = true;
		}

		strings = decoded;
		keyName = strings[5];
	}

	@Override
	public void setSuppressEvents(boolean suppressed) {
		this.suppressed = suppressed;
	}

	@Override
	public boolean isSuppressEvents() {
		return suppressed;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public ActivityTreeTable(TaskOutline selectionSource, TreeModelView treeTableModel, String[] item, PropertyMap propertyMap,
			boolean draggingAllowed, int width, PropertyMap m1, PropertyMap m2, ArrayList<PropertyMap> columns,
			PropertyMap j1) {

		super(treeTableModel, propertyMap, draggingAllowed, width, m1, m2, columns, j1);
		int flag = BaseNode.flowFlag();
		this.selectionSource = null;
		this.suppressed = false;
		this.selectedIndex = -1;
		String[] columnKeys = treeTableModel.getColumnKeys();
		if (columnKeys != null) {
			// while the flow flag is set, the first key is read before the bound check
			boolean bounded = flag == 0;
			for (int i = 0; !bounded || i < columnKeys.length; ++i) {
				bounded = true;
				if (columnKeys[i].equals(strings[3])) {
					this.selectedIndex = i;
				}
			}
		}
		this.selectionSource = selectionSource;
	}

	public ActivityTreeTable(TaskOutline selectionSource, TreeModelView treeTableModel, TreeCellRenderer renderer, int selectionModel) {
		super(treeTableModel, renderer, selectionModel);
		this.selectionSource = null;
		this.suppressed = false;
		int flag = BaseNode.flowSwitch();
		this.selectedIndex = -1;
		String[] columnKeys = treeTableModel.getColumnKeys();
		if (columnKeys != null) {
			// while the flow switch is clear, the first key is read before the bound check
			boolean bounded = flag != 0;
			for (int i = 0; !bounded || i < columnKeys.length; ++i) {
				bounded = true;
				if (columnKeys[i].equals(strings[5])) {
					this.selectedIndex = i;
				}
			}
		}
		this.selectionSource = selectionSource;
	}

	public void showSelectionDialog(final Session controller, ActivityEntry selectedEntry) {
		int flag = BaseNode.flowSwitch();
		TreeNode2 activityTreeNode = new TreeNode2(new Assignment(), false, false);
		TreeNodeTableModel treeNodeTableModel = new TreeNodeTableModel(activityTreeNode);
		TreeNode2 tn = treeNodeTableModel.getRootNode();
		// while the flow switch is clear, the first assignment is read before the bound check
		boolean bounded = flag != 0;
		for (int index = 0; !bounded || index < controller.getAssignments().size(); ++index) {
			bounded = true;
			Assignment assignment = controller.getAssignments().get(index);
			new TreeNode2(assignment, false, false);
			boolean selected = assignment.getActivities().contains(selectedEntry);
			tn.getChildren().add(new TreeNode2(assignment, selected, true));
		}
		String title = strings[2];
		JFrame f = AppContext2.getInstance() != null ? AppContext2.getInstance().getFrame() : null;
		ParentFrame activitySelectionDialog = new ParentFrame(f,treeNodeTableModel,title);
		activitySelectionDialog.setOnConfirm(() -> controller.entryChanged(selectedEntry));
		JXTreeTable assignmentTreeTable = activitySelectionDialog.getTreeTable();
		assignmentTreeTable.addMouseListener(new AssignmentMouseListener(this,assignmentTreeTable,selectedEntry,controller,activitySelectionDialog));
		activitySelectionDialog.setAlwaysOnTop(true);
		activitySelectionDialog.setVisible(true);
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		this.selectedPath = e.getNewLeadSelectionPath();
		if (this.selectedPath == null) {
			this.selectedNode = null;
		} else {
			this.selectedNode = (EntryNode)this.selectedPath.getLastPathComponent();
		}
	}

	@Override
	protected Runnable getReloadCallback() {
		return () -> {
		};
	}

	@Override
	public void keyPressed(KeyEvent arg0) {
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
	}

	@Override
	protected void beforeUpdate() {
		if (Registry2.getInstance() != null) {
			Registry2.getInstance().refresh();
		}
	}

	@Override
	public void onNodeChanged(EventData nodeEvent) {
		if (this.isSuppressEvents()) {
			return;
		}
		loadData(selectionSource.createDocument(), true, true);
		TreeSelectionModel selectionModel = this.getTreeSelectionModel();
		selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
	}

	@Override
	public void onNodeFocused(EventData nodeEvent) {
		if (this.isSuppressEvents()) {
			return;
		}
		repaint();
	}

	@Override
	public void onNodeCreated(EventData nodeEvent) {
		if (this.isSuppressEvents()) {
			return;
		}
		loadData(selectionSource.createDocument(), true, true);
		TreeSelectionModel selectionModel = this.getTreeSelectionModel();
		selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
	}

	@Override
	public void onNodeInserted(EventData nodeEvent) {
		if (this.isSuppressEvents()) {
			return;
		}
		loadData(selectionSource.createDocument(), true, true);
		TreeSelectionModel selectionModel = this.getTreeSelectionModel();
		selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
	}

	@Override
	public void onNodeDeleted(EventData nodeEvent) {
		if (this.isSuppressEvents()) {
			return;
		}
		loadData(selectionSource.createDocument(), true, true);
		TreeSelectionModel selectionModel = this.getTreeSelectionModel();
		selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
	}

	public void selectRowFor(MainFrame4 mainFrame, Object node) {
		int flag = BaseNode.flowFlag();
		if (node != null && mainFrame != null) {
			// while the flow flag is set, the first row is read before the bound check and matches do not stop the search
			boolean bounded = flag == 0;
			for (int row = 0; !bounded || row < this.getRowCount(); ++row) {
				bounded = true;
				TreePath path = this.getPathForRow(row);
				EntryNode treeNode = (EntryNode)path.getLastPathComponent();
				NodeTransferable transferable = treeNode.getTransferable();
				if (transferable.getNode() instanceof ActivityEntry) {
					if ((ActivityEntry)transferable.getNode() != node) {
						continue;
					}
					setRowSelectionInterval(1, row);
					expandPath(path);
					if (flag == 0) {
						break;
					}
				}
				if (transferable.getNode() instanceof Group3 && (Group3)transferable.getNode() == node) {
					setRowSelectionInterval(1, row);
					expandPath(path);
					if (flag == 0) {
						break;
					}
				}
			}
			HashMap tabIndexes = mainFrame.getTabIndexes();
			mainFrame.getTabs().setSelectedIndex((Integer) tabIndexes.get(strings[0]));
		}
	}

	public void shiftEventForward(MainFrame4 mainFrame) {
		Session session = mainFrame.getController();
		NodeState2 state = (NodeState2) mainFrame.getMainView().getSelection();
		Calendar selectedStart = state.selectedEntry.getStart();
		int flag = BaseNode.flowFlag();
		Calendar selectedEnd = state.selectedEntry.getEnd();
		Calendar minStartDate = state.selectedEntry.getEarliestStart();
		state.selectedEntry.getEarliestEnd();
		Calendar maxStartDate = state.selectedEntry.getLatestStart();
		Calendar maxEndDate = state.selectedEntry.getLatestEnd();
		DateTimeDialog dateDialog = new DateTimeDialog(2,selectedStart.getTime());
		long shiftAmount = dateDialog.getDate().getTime() - selectedStart.getTimeInMillis();
		long selectedInterval = state.selectedEntry.getDuration();
		long maxShiftLimit1 = (maxStartDate.getTimeInMillis() - selectedStart.getTimeInMillis());
		long maxShiftLimit2 = (maxEndDate.getTimeInMillis() - (selectedStart.getTimeInMillis() + selectedInterval));
		long shiftLimit = Math.min(Math.max(shiftAmount, minStartDate.getTimeInMillis() - selectedStart.getTimeInMillis()), Math.min(maxShiftLimit1, maxShiftLimit2));
		long newStartDate = selectedStart.getTimeInMillis() + shiftLimit;
		long newEndDate = selectedStart.getTimeInMillis() + shiftLimit + selectedInterval;
		if (maxStartDate.getTimeInMillis() > newStartDate && maxEndDate.getTimeInMillis() > newEndDate && minStartDate.getTimeInMillis() < newStartDate) {
			selectedStart.setTimeInMillis(selectedStart.getTimeInMillis() + shiftLimit);
			selectedEnd.setTimeInMillis(selectedStart.getTimeInMillis() + selectedInterval);
			state.selectedEntry.setMoved(true);
			// with the flow flag set, a valid shift still ends in the notice below
			if (flag == 0) {
				session.entryChanged(state.selectedEntry);
				repaint();
				return;
			}
		}
		new JOptionPane();
		JOptionPane.showMessageDialog(this,(strings[9]) + DateUtil.formatDateWith(dateDialog.getDate(),strings[8]) + "",strings[4],JOptionPane.ERROR_MESSAGE);
		session.entryChanged(state.selectedEntry);
		repaint();
	}

	public void shiftEventBackward(MainFrame4 mainFrame) {
		int flag = BaseNode.flowSwitch();
		Session session = mainFrame.getController();
		NodeState2 state = (NodeState2) mainFrame.getMainView().getSelection();
		Calendar selectedEnd = state.selectedEntry.getEnd();
		Calendar selectedStart = state.selectedEntry.getStart();
		Calendar minStartDate = state.selectedEntry.getEarliestStart();
		state.selectedEntry.getEarliestEnd();
		Calendar maxStartDate = state.selectedEntry.getLatestStart();
		Calendar maxEndDate = state.selectedEntry.getLatestEnd();
		DateTimeDialog dateDialog = new DateTimeDialog(2,selectedEnd.getTime());
		long selectedInterval = state.selectedEntry.getDuration();
		Calendar newStartDate = Calendar.getInstance();
		newStartDate.setTimeInMillis(dateDialog.getDate().getTime() - selectedInterval);
		long shiftAmount = newStartDate.getTimeInMillis() - selectedStart.getTimeInMillis();
		long maxShift1 = maxStartDate.getTimeInMillis() - selectedStart.getTimeInMillis();
		long maxShift2 = maxEndDate.getTimeInMillis() - (selectedStart.getTimeInMillis() + selectedInterval);
		minStartDate.getTimeInMillis();
		selectedStart.getTimeInMillis();
		long shiftLimit = Math.min(Math.max(shiftAmount, minStartDate.getTimeInMillis() - selectedStart.getTimeInMillis()), Math.min(maxShift1, maxShift2));
		long verifyStartDate = selectedStart.getTimeInMillis() + shiftLimit;
		long verifyEndDate = selectedStart.getTimeInMillis() + shiftLimit + selectedInterval;
		if (maxStartDate.getTimeInMillis() > verifyStartDate && maxEndDate.getTimeInMillis() > verifyEndDate && minStartDate.getTimeInMillis() < verifyStartDate) {
			selectedStart.setTimeInMillis(selectedStart.getTimeInMillis() + shiftLimit);
			selectedEnd.setTimeInMillis(selectedStart.getTimeInMillis() + selectedInterval);
			state.selectedEntry.setMoved(true);
			// with the flow switch clear, a valid shift still ends in the notice below
			if (flag != 0) {
				session.entryChanged(state.selectedEntry);
				repaint();
				return;
			}
		}
		new JOptionPane();
		JOptionPane.showMessageDialog(this,(strings[7]) + DateUtil.formatDateWith(dateDialog.getDate(),strings[10]) + "",strings[1],JOptionPane.ERROR_MESSAGE);
		session.entryChanged(state.selectedEntry);
		repaint();
	}

	public void resetEventTimes(MainFrame4 mainFrame) {
		Session controller = mainFrame.getController();
		CalendarView cv = mainFrame.getMainView();
		NodeState2 appState = (NodeState2)cv.getSelection();
		Calendar dbStart = appState.selectedEntry.getStart();
		Calendar endStart = appState.selectedEntry.getOriginalStart();
		dbStart.set(endStart.get(1), endStart.get(2), endStart.get(5), endStart.get(11), endStart.get(12), endStart.get(13));
		Calendar dbEnd = appState.selectedEntry.getEnd();
		Calendar endEnd = appState.selectedEntry.getOriginalEnd();
		dbEnd.set(endEnd.get(1), endEnd.get(2), endEnd.get(5), endEnd.get(11), endEnd.get(12), endEnd.get(13));
		appState.selectedEntry.setMoved(false);
		controller.entryChanged(appState.selectedEntry);
	}

	public void scrollToEvent(MainFrame4 mainFrame, ActivityEntry selectedEntry) {
		mainFrame.getController();
		CalendarView cv = mainFrame.getMainView();
		Calendar cal = cv.getCurrentDate();
		Layout2 layout = cv.getLayoutInfo();
		NodeState2 appState = (NodeState2)cv.getSelection();
		if (selectedEntry != null) {
			int yPos = selectedEntry.getTopY() - CalendarView.gridTop;
			int middle = mainFrame.getHeight() / 2;
			mainFrame.getMainScroll().getVerticalScrollBar().setValue(yPos - middle);
			cal.setTime(selectedEntry.getStart().getTime());
			layout.unit = TimeFormatter.from(TimeFormat.of((long)selectedEntry.getTimeScale()));
			cal.setTime(cv.nextPeriodStart(cal, layout.unit, - layout.unitCount / 2).getTime());
			HashMap tabIndexes = mainFrame.getTabIndexes();
			int calTabIndex = (Integer) tabIndexes.get(strings[6]);
			mainFrame.getTabs().setSelectedIndex(calTabIndex);
			appState.selectedEntry = selectedEntry;
		}
	}
}
