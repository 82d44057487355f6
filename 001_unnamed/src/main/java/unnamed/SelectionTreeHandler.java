/*
 * Shows a FilterTree's result as a drag-and-drop tree table and reloads it on structural tree
 * events. treeChanged, nodeAdded, nodeUpdated and nodeRemoved each load owner.buildResult() and
 * clear the selection; treeRefreshed only repaints, and all of them do nothing while locked is
 * set. A mouse press on a filter row selects its component in the shared SelectionManager when it
 * is an ActiveModel, and a right-click also dispatches a context target. selectNode goes the other
 * way: it finds the visible row for a given component, selects and expands it, and switches the
 * main frame to a tab.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import geometry.Point3;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SelectionTreeHandler extends DndTreeTable implements TreeListener2, Refreshable, ActionListener{
	/**
	 * Supplies the tree through buildResult() on each reload.
	 */
	private FilterTree owner = null;
	/**
	 * While true, all five tree listener methods return at once without reloading or repainting.
	 */
	private boolean locked = false;
	private static final String[] lookupNames;
	private static final String lookupKey;

	@Override
	public void setUpdating(boolean updating) {
		this.locked = updating;
	}
	
	@Override
	public boolean isUpdating() {
		return this.locked;
	}
	
	/**
	 * Index of the column matching lookupNames[2] in the first constructor or lookupNames[1] in
	 * the second; -1 when none match, and the last match wins if a key repeats.
	 */
	private int columnIndex;
	
	public int getColumnIndex() {
		return columnIndex;
	}
	
	public SelectionTreeHandler(FilterTree source,FilteredTreeTableModel model, 
			String[] cols,ConfigMap rsrcIcons, boolean showColumnHeader, int columnWidth,
			ConfigMap attrs, ConfigMap GM, ArrayList<ConfigMap> rendererAttrs, ConfigMap activityAnnotationColors) {
		super(model,rsrcIcons,showColumnHeader,columnWidth,attrs,GM,rendererAttrs,activityAnnotationColors);
		
		columnIndex = -1;
		String[] colKeys = model.getColumnKeys();
		if (colKeys != null) {
			for (int j=0; j < colKeys.length; j++) {
				String k = colKeys[j];
				if (k.equals(lookupNames[2])) columnIndex = j;
			}			
		}

		owner = source;
	}

	public SelectionTreeHandler(FilterTree source,FilteredTreeTableModel model,
			TreeCellRenderer treeCellRenderer, int columnWidth) {
		super(model,treeCellRenderer,columnWidth);
		
		columnIndex = -1;
		String[] colKeys = model.getColumnKeys();
		if (colKeys != null) {
			for (int j=0; j < colKeys.length; j++) {
				String k = colKeys[j];
				if (k.equals(lookupNames[1])) columnIndex = j;
			}			
		}

		owner = source;
	}
	
	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		
	}
	
	/**
	 * Clears the shared selection only when a SelectionManager instance exists.
	 */
	protected void prepareChange() {
		if (SelectionManager.getInstance() != null) SelectionManager.getInstance().clearSelection();
	}	
	
	/**
	 * The data is reloaded first and the selection is dropped afterwards; nodeAdded, nodeUpdated
	 * and nodeRemoved follow the same order.
	 */
	public void treeChanged(SelectionEvent2 event) {
		if (isUpdating()) return;
		loadData(owner.buildResult(),true,true);
		
		// Clear the selection.
		TreeSelectionModel model = getTreeSelectionModel();
		TreePath[] selectionPaths = model.getSelectionPaths();
		model.removeSelectionPaths(selectionPaths);
	}

	/**
	 * A refresh keeps the loaded tree and only repaints it.
	 */
	public void treeRefreshed(SelectionEvent2 event) { 
		if (isUpdating()) return;
		this.repaint();
	}

	public void nodeAdded(SelectionEvent2 event) {
		if (isUpdating()) return;

		loadData(owner.buildResult(),true,true);
		TreeSelectionModel model = getTreeSelectionModel();
		TreePath[] selectionPaths = model.getSelectionPaths();
		model.removeSelectionPaths(selectionPaths);
	}

	public void nodeUpdated(SelectionEvent2 event) {
		if (isUpdating()) return;
		loadData(owner.buildResult(),true,true);
		TreeSelectionModel model = getTreeSelectionModel();
		TreePath[] selectionPaths = model.getSelectionPaths();
		model.removeSelectionPaths(selectionPaths);
	}
	
	public void nodeRemoved(SelectionEvent2 event) {
		if (isUpdating()) return;
		loadData(owner.buildResult(),true,true);
		TreeSelectionModel model = getTreeSelectionModel();
		TreePath[] selectionPaths = model.getSelectionPaths();
		model.removeSelectionPaths(selectionPaths);
	}

	/**
	 * Override value changed to keep the last selected path and node.
	 */
	public void valueChanged(TreeSelectionEvent event) {
		// Unlike the column handler, this records the path and node only and calls nothing on the
		// owner.
		this.pressedPath = event.getNewLeadSelectionPath();
		
		if(pressedPath == null)  {
			this.selectedNode = null;
			return;
		}

		this.selectedNode = (TreeNode5) pressedPath.getLastPathComponent();
	}


	/**
	 * Returns early if either argument is null; visible rows are scanned top to bottom, and
	 * components are compared by identity rather than equals.
	 */
	public void selectNode(MainFrame frame, Component2 activeModel) {
		if (activeModel == null || frame == null) return;
		int row = 0;
		for(row = 0; row < this.getRowCount(); row ++) {
			TreePath tp = this.getPathForRow(row);
			TreeNode5 last = (TreeNode5)tp.getLastPathComponent();
			TransferableNode o = last.getNode();
			TreeItem o2 = o.getLevel();
			if (o2 instanceof FilterNode3) {
				FilterNode3 fn = (FilterNode3)o2;
				if (fn.getItem() == activeModel) {
					this.setRowSelectionInterval(0, row);
					this.expandPath(tp);
					// The scan stops at the first match, so a component shown on several rows
					// expands only its topmost path.
					break;
				}
			}
		}
		// The tab switch runs whether or not a row matched, using the index stored under
		// lookupNames[0].
		HashMap tabs = frame.getTabIndexes();
		javax.swing.JTabbedPane c = frame.getTabs();
		int ix = (Integer)tabs.get(lookupNames[0]);
		c.setSelectedIndex(ix);
	}

	
	/**
	 * The superclass handles the press first, then selection and the menu act on the row from the
	 * table selection, not the click point.
	 */
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		Point3 eventPt = new Point3(e.getX(),e.getY());
		
		int selectedRow = getSelectedRow();
		int selectedColumn = getSelectedColumn();
		TreePath tp = this.getPathForRow(selectedRow);
		if (tp == null) return;
		
		TreeNode5 last = (TreeNode5)tp.getLastPathComponent();
		TransferableNode o = last.getNode();
		TreeItem dl = o.getLevel();
		// Stays null for rows that are not filter nodes, so both the selection and the right-click
		// checks below skip those rows.
		Component2 component = null;
		if (dl instanceof FilterNode3) {
			FilterNode3 fn = (FilterNode3)dl;
			component = fn.getItem();
			// This selection happens for any mouse button, before the button switch.
			if (component instanceof ActiveModel)
				SelectionManager.getInstance().selectItem((ActiveModel) component);
		}
		
		switch (e.getButton()) {
		case MouseEvent.BUTTON1:
			break;
		case MouseEvent.BUTTON2:
			break;
		case MouseEvent.BUTTON3:
			// Only a right-click on an ActionProvider component dispatches a target; buttons 1 and
			// 2 add nothing.
			if (component instanceof ActionProvider) {
				MouseTarget target = new MouseTarget(e.getComponent(),(ActionProvider) component,(int)eventPt.x,(int)eventPt.y);
				target.dispatch();
			}
			break;
		}
	}

	/**
	 * The refresh task does nothing when it runs.
	 */
	@Override
	protected Runnable createRefreshTask() {

			return (() -> {		
			});
	}

	
	static {
		// Same layout as the column handler's table but with three entries: the first chunk is 13
		// characters (0 to 12), the length character sits at 13, and the next chunk starts at 14.
		String[] names = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 13;
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			// Each character is masked with 113 and a key value chosen by its position.
			int index = 0;
			do {
				int keyValue;
				switch (index % 7) {
				case 0:
					keyValue = 31;
					break;
				case 1:
					keyValue = 116;
					break;
				case 2:
					keyValue = 99;
					break;
				case 3:
					keyValue = 100;
					break;
				case 4:
					keyValue = 35;
					break;
				case 5:
					keyValue = 107;
					break;
				default:
					keyValue = 13;
					break;
				}
				// The mask is 113 combined with the key for the character's position modulo 7.
				chars[index] = (char) (chars[index] ^ (113 ^ keyValue));
				index++;
			} while (index < chars.length);
			names[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset >= packedLength) break;
			// The character after each chunk holds the length of the next one.
			chunkLength = packed.charAt(offset);
		}
		lookupNames = names;
		// Kept as the name that the first constructor searches for.
		lookupKey = lookupNames[2];
	}
	
}
