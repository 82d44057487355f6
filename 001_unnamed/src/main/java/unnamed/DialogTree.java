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
 * A tree table over a NodeTree that reloads on node changes and dispatches mouse
 * targets for the clicked item.
 */
public class DialogTree extends DndTreeTable
		implements NodeListener4, ListModelListener, Refreshable, ActionListener {

	private static final String FIRST_STRING;
	private ItemTreeController controller;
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
					key = 27;
					break;
				case 1:
					key = 115;
					break;
				case 2:
					key = 30;
					break;
				case 3:
					key = 69;
					break;
				case 4:
					key = 100;
					break;
				case 5:
					key = 4;
					break;
				default:
					key = 92;
					break;
				}
				chars[j] = (char) (chars[j] ^ (115 ^ key));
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
	 * Suspends editor updates.
	 * 
	 * @param setting true to suspend updates
	 */
	@Override
	public void setUpdating(boolean setting) {
		this.suspended = setting;
	}

	/**
	 * Returns the update state: true for disabled.
	 * 
	 * @return true if suspended (disabled)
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
	 * @return index, -1 if none matched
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
	public DialogTree(ItemTreeController context, FilteredTreeTableModel model, String[] indicators,
			ConfigMap table, boolean filter, int signal, ConfigMap selector,
			ConfigMap location, ArrayList<ConfigMap> variable, ConfigMap management) {
		super(model, table, filter, signal, selector, location, variable, management);
		String currentKey = ItemTreeController.getCurrentKey();

		this.controller = null;
		String matched = currentKey;
		this.suspended = false;
		this.matchedIndex = -1;

		String[] columnKey = model.getColumnKeys();

		if (columnKey != null) {
			// without a current key the first entry is compared before the bounds check
			for (int i = 0; (matched == null && i == 0) || i < columnKey.length; i++) {
				if (columnKey[i].equals(strings[0])) {
					this.matchedIndex = i;
				}
			}
		}

		this.controller = context;
	}

	/**
	 * Creates the tree table with a cell renderer and looks up the matching column key.
	 * 
	 * @param context controller that builds the tree
	 * @param model tree table model
	 * @param indicators cell renderer
	 */
	public DialogTree(ItemTreeController context, FilteredTreeTableModel model, TreeCellRenderer indicators,
			int signal) {
		super(model, indicators, signal);

		String currentKey = ItemTreeController.getCurrentKey();
		this.controller = null;
		String columnNames = currentKey;
		this.suspended = false;
		this.matchedIndex = -1;

		String[] s = model.getColumnKeys();

		if (s != null) {
			// without a current key the first entry is compared before the bounds check
			for (int i = 0; (columnNames == null && i == 0) || i < s.length; i++) {
				if (s[i].equals(strings[1])) {
					this.matchedIndex = i;
				}
			}
		}

		this.controller = context;
	}

	/**
	 * Opens the property dialog for MainFrame mf and model.
	 * 
	 * @param mf MainFrame window
	 * @param model Model subject
	 */
	public void openPropertyDialog(MainFrame mf, Item model) {
		ModelEditPanel dialog = new ModelEditPanel(mf, model);

		dialog.setVisible(true);
		dialog.pack();
	}

	/**
	 * Opens the details dialog for MainFrame mf and model.
	 * 
	 * @param mf MainFrame window
	 * @param model Model subject
	 */
	public void openDetailDialog(MainFrame mf, Item model) {
		TransformFrame dialog = new TransformFrame(mf, model);
		
		dialog.setVisible(true);
		dialog.pack();
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		pressedPath = e.getNewLeadSelectionPath();
		if (pressedPath == null) {
			selectedNode = null;
			return;
		}
		selectedNode = (TreeNode5) pressedPath.getLastPathComponent();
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
	public void actionPerformed(ActionEvent a) {

	}

	@Override
	protected void prepareChange() {
		if (SelectionManager.getInstance() != null)
			SelectionManager.getInstance().clearSelection();
	}

	@Override
	public void nodeAdded(NodeChange event) {
		if (isUpdating())
			return;
		loadData(controller.buildTree(), true, true);
		TreeSelectionModel tsm = getTreeSelectionModel();
		tsm.removeSelectionPaths(tsm.getSelectionPaths());
	}

	@Override
	public void nodeUpdated(NodeChange event) {
		if (isUpdating())
			return;
		repaint();
	}

	@Override
	public void nodeRemoved(NodeChange event) {
		if (isUpdating())
			return;
		loadData(controller.buildTree(), true, true);
		TreeSelectionModel tsm = getTreeSelectionModel();
		tsm.removeSelectionPaths(tsm.getSelectionPaths());
	}

	@Override
	public void nodeChanged(NodeChange event) {
		if (isUpdating())
			return;
		loadData(controller.buildTree(), true, true);
		TreeSelectionModel tsm = getTreeSelectionModel();
		tsm.removeSelectionPaths(tsm.getSelectionPaths());
	}

	@Override
	public void nodeMoved(NodeChange event) {
		if (isUpdating())
			return;
		loadData(controller.buildTree(), true, true);
		TreeSelectionModel tsm = getTreeSelectionModel();
		tsm.removeSelectionPaths(tsm.getSelectionPaths());
	}

	/**
	 * Selects and expands the row that holds the given item.
	 * 
	 * @param model item to be selected
	 */
	public void selectNodeFor(Item model) {
		String currentKey = ItemTreeController.getCurrentKey();

		String context = currentKey;

		// without a current key the first row is read before the bounds check
		for (int i = 0; (context == null && i == 0) || i < getRowCount(); i++) {
			TreePath path = getPathForRow(i);
			TransferableNode selectedNode = ((TreeNode5) path.getLastPathComponent()).getTransferable();

			TreeItem levelNode = selectedNode.getLevel();

			if (levelNode instanceof ItemTreeNode && ((ItemTreeNode) levelNode).getData() == model) {
				setRowSelectionInterval(0, i);
				expandPath(path);
				if (context != null)
					return;
			}
		}
	}

	/**
	 * Handles MouseEvent of the mouse pressed.
	 * @param ev MouseEvent object
	 */
	@Override
	public void mousePressed(MouseEvent ev) {
		AppContext4 ac = (AppContext4) controller.getModel();

		String currentKey = ItemTreeController.getCurrentKey();

		String o = currentKey;
		super.mousePressed(ev);

		Point3 pt = new Point3(ev.getX(), ev.getY());

		int selRows = getSelectedRow();
		getSelectedColumn();

		TreePath path = getPathForRow(selRows);
		if (path == null)
			return;
		TransferableNode selectedNode = ((TreeNode5) path.getLastPathComponent()).getTransferable();
		TreeItem levelNode = selectedNode.getLevel();

		Item givenNode = null;

		if (levelNode instanceof ItemTreeNode) {
			givenNode = ((ItemTreeNode) levelNode).getData();

			if (givenNode.getObject() instanceof ActiveModel) {
				SelectionManager.getInstance().selectItem((ActiveModel) givenNode.getObject());
			}
		}

		switch (ev.getButton()) {
		case MouseEvent.BUTTON1:
			if (o == null) {
				Diagnostics.update(new String[5]);
				break;
			}
			return;
		case MouseEvent.BUTTON3:
			break;
		default:
			return;
		}

		if (givenNode == null)
			return;

		Component comp = ev.getComponent();

		new MouseTarget(comp, givenNode, (int) pt.x, (int) pt.y)
				.dispatch();
	}

	@Override
	protected Runnable createRefreshTask() {
		return () -> {};
	}

}
