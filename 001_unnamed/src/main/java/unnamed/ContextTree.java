package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import geometry.Point3;

/**
 * ContextTree: a tree table over a Schedule that reloads on tree events and
 * dispatches mouse targets for the items of a clicked group row.
 */
public class ContextTree extends DndTreeTable
		implements SequenceListener, ListModelListener, Refreshable, ActionListener {
	private static final String FIRST_STRING;
	private Schedule controller = null;
	private static final String[] strings;

	// Decodes the packed string table of this class.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 15;
		int offset = -1;
		while (true) {
			char[] chars = packed.substring(++offset, offset + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 116;
					break;
				case 2:
					key = 78;
					break;
				case 3:
					key = 30;
					break;
				case 4:
					key = 106;
					break;
				case 5:
					key = 106;
					break;
				default:
					key = 76;
					break;
				}
				chars[j] = (char) (chars[j] ^ (7 ^ key));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(offset);
		}
		strings = decoded;
		FIRST_STRING = strings[0];
	}

	/**
	 * Suspends event updates.
	 * 
	 * @param val true to suspend updates
	 */
	@Override
	public void setUpdating(boolean val) {
		this.suspended = val;
	}

	/**
	 * Returns the update state: true if auto updates are suspended.
	 * 
	 * @return true to suspend updates
	 */
	@Override
	public boolean isUpdating() {
		return this.suspended;
	}

	private boolean suspended;
	private int matchedIndex;

	/**
	 * Gets the index of the column key matched in the constructor.
	 * 
	 * @return index defaults to -1
	 */
	public int getMatchedIndex() {
		return this.matchedIndex;
	}

	/**
	 * Creates the tree table and looks up the matching column key.
	 * 
	 * @param context controller that builds the tree
	 * @param model tree table model
	 */
	public ContextTree(Schedule context, FilteredTreeTableModel model, String[] indicators,
			ConfigMap events, boolean filter, int time, ConfigMap selector,
			ConfigMap location, ArrayList<ConfigMap> top, ConfigMap symbolChanger) {
		super(model, events, filter, time, selector, location, top, symbolChanger);
		String contextKey = EventGroup.getContext();
		String matched = contextKey;
		this.suspended = false;
		this.matchedIndex = -1;

		String[] columnKey = model.getColumnKeys();

		if (columnKey != null) {
			// without a context key the first entry is compared before the bounds check
			for (int i = 0; (matched == null && i == 0) || i < columnKey.length; i++) {
				if (columnKey[i].equals(strings[1])) {
					this.matchedIndex = i;
				}
			}
		}

		this.controller = context;

		if (Diagnostics.getActive() == null)
			EventGroup.setContext("");
	}

	/**
	 * Creates the tree table with a cell renderer and looks up the matching column key.
	 * 
	 * @param context controller that builds the tree
	 * @param model tree table model
	 * @param indicators cell renderer
	 */
	public ContextTree(Schedule context, FilteredTreeTableModel model, TreeCellRenderer indicators,
			int signal) {
		super(model, indicators, signal);

		String contextKey = EventGroup.getContext();

		String[] columnNames = model.getColumnKeys();
		this.suspended = false;
		this.matchedIndex = -1;

		if (columnNames != null) {
			// without a context key the first entry is compared before the bounds check
			for (int i = 0; (contextKey == null && i == 0) || i < columnNames.length; i++) {
				if (columnNames[i].equals(strings[0])) {
					this.matchedIndex = i;
				}
			}
		}

		this.controller = context;
	}

	@Override
	public void onEvent22(TreeEvent e) {
		if (isUpdating())
			return;

		loadData(controller.buildTree(), true, true);
		TreeSelectionModel tsm = getTreeSelectionModel();
		tsm.removeSelectionPaths(tsm.getSelectionPaths());
	}

	@Override
	public void onEvent23(TreeEvent e) {
		if (isUpdating())
			return;
		repaint();
	}

	@Override
	public void onEvent13(TreeEvent e) {

	}

	@Override
	public void onEvent14(TreeEvent e) {
	}

	@Override
	public void onEvent15(TreeEvent e) {
	}

	/**
	 * Stores the new lead selection and notifies the controller.
	 * 
	 * @param e TreeSelectionEvent
	 */
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		pressedPath = e.getNewLeadSelectionPath();
		if (pressedPath == null) {
			selectedNode = null;
			return;
		}
		selectedNode = (TreeNode5) pressedPath.getLastPathComponent();
		controller.onSelectionChanged();
		TreeItem item = selectedNode.getLevel().getTreeItem();
		if (item == null)
			return;

		if (item instanceof SegmentNode) {
			((SegmentNode) item).getSegment();
		}
	}

	@Override
	public void keyPressed(KeyEvent ev) {

	}

	@Override
	public void keyReleased(KeyEvent ev) {

	}

	@Override
	public void keyTyped(KeyEvent ev) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	@Override
	protected void prepareChange() {
		if (SelectionManager.getInstance() != null)
			SelectionManager.getInstance().clearSelection();
	}

	@Override
	public void onEvent1(TreeEvent e) {
		if (isUpdating())
			return;
		refreshSelection();
	}

	@Override
	public void onEvent3(TreeEvent e) {
		if (isUpdating())
			return;
		refreshSelection();
	}

	@Override
	public void onEvent6(TreeEvent e) {
	}

	@Override
	public void onEvent7(TreeEvent e) {
		if (isUpdating())
			return;
		refreshSelection();
	}

	@Override
	public void onEvent8(TreeEvent e) {
		if (isUpdating())
			return;
		refreshSelection();
	}

	@Override
	public void onEvent4(TreeEvent e) {
		if (isUpdating())
			return;
		refreshSelection();
	}

	private void refreshSelection() {
		loadData(controller.buildTree(), true, true);
		TreeSelectionModel tsm = getTreeSelectionModel();
		tsm.removeSelectionPaths(tsm.getSelectionPaths());
	}

	/**
	 * Handles MouseEvent of the mouse pressed: dispatches a mouse target for the
	 * item shown in the clicked column of a group row.
	 * @param ev MouseEvent object
	 */
	@Override
	public void mousePressed(MouseEvent ev) {

		String contextKey = EventGroup.getContext();

		String o = contextKey;
		super.mousePressed(ev);
		Point3 point = new Point3(ev.getX(), ev.getY());

		int selRows = getSelectedRow();
		int selCols = getSelectedColumn();

		switch (ev.getButton()) {
		case MouseEvent.BUTTON1:
			if (o == null) {
				break;
			}
			return;
		case MouseEvent.BUTTON3:
			break;
		default:
			return;
		}

		TreePath path = getPathForRow(selRows);
		if (path == null)
			return;
		TransferableNode levelNode = ((TreeNode5) path.getLastPathComponent()).getLevel();

		if (levelNode.getTreeItem() instanceof ItemNode4) {
			EventGroup group = ((ItemNode4) levelNode.getTreeItem()).getGroup();

			if (selCols == 1) {
				Item i = group.getItems().get(0);
				BaseItem item = i.getBond();
				if (item == null) {
					return;
				}
				Component comp = ev.getComponent();

				new MouseTarget(comp, (ActionProvider) item, (int) point.x, (int) point.y)
						.dispatch();
				if (o != null)
					return;
			}

			if (selCols == 2) {
				BaseItem item = (BaseItem) group.getItems().get(0);
				if (item == null) {
					return;
				}
				Component comp = ev.getComponent();

				new MouseTarget(comp, (ActionProvider) item, (int) point.x, (int) point.y)
						.dispatch();
				if (o != null)
					return;
			}

			if (selCols == 3) {
				BaseItem item = group.getItems().get(1).getBond();
				if (item == null) {
					return;
				}
				Component comp = ev.getComponent();

				new MouseTarget(comp, (ActionProvider) item, (int) point.x, (int) point.y)
						.dispatch();
				if (o != null)
					return;
			}

			if (selCols == 4) {
				BaseItem baseItem = (BaseItem) group.getItems().get(1);

				if (baseItem != null) {
					Component comp = ev.getComponent();

					new MouseTarget(comp, (ActionProvider) baseItem, (int) point.x, (int) point.y)
							.dispatch();
				}
			}
		}
	}

	@Override
	public void onEvent2(TreeEvent e) {
		if (isUpdating())
			return;

		refreshSelection();
	}

	@Override
	public void onEvent9(TreeEvent e) {
		if (isUpdating())
			return;
		refreshSelection();
	}

	@Override
	public void onEvent10(TreeEvent e) {
		if (isUpdating())
			return;
		refreshSelection();
	}

	@Override
	public void onEvent12(TreeEvent e) {
		if (isUpdating())
			return;
		refreshSelection();
	}

	@Override
	public void onEvent11(TreeEvent e) {
		if (isUpdating())
			return;
		refreshSelection();
	}

	@Override
	public void onEvent5(TreeEvent e) {
	}

	@Override
	public void onEvent16(TreeEvent e) {
		
	}

	@Override
	public void onEvent17(TreeEvent e) {
		
	}

	@Override
	public void onEvent18(TreeEvent e) {
		
	}

	@Override
	public void onEvent19(TreeEvent e) {
		
	}

	@Override
	public void onEvent20(TreeEvent e) {
		
	}

	@Override
	public void onEvent21(TreeEvent e) {
		
	}

	@Override
	protected Runnable createRefreshTask() {
		return () -> {};
	}

	/**
	 * Shows a popup menu of the node's child items at the selected row (at the table's top without one); choosing an
	 * item selects its row in the frame's item table.
	 */
	public void showItemPopup(MainFrame frame, RootNode2 node) {
		if (frame == null || node == null) {
			return;
		}
		javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
		node.getChildItems().forEach(child -> {
			javax.swing.JMenuItem entry = new javax.swing.JMenuItem(child.getName());
			entry.addActionListener(e -> frame.getFourthTable().selectRowFor(frame, child));
			menu.add(entry);
		});
		if (menu.getComponentCount() == 0) {
			return;
		}
		int row = getSelectedRow();
		java.awt.Rectangle cell = row >= 0 ? getCellRect(row, 0, true) : new java.awt.Rectangle();
		menu.show(this, cell.x, cell.y + cell.height);
	}
}
