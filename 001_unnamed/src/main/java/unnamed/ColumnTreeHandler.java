/*
 * Shows a SegmentList as a drag-and-drop tree table and keeps it in step with that list's sequence
 * events. Events 1, 2, 3, 4, 7, 8 and 22 rebuild the whole tree from the owner and clear the
 * selection, event 23 only repaints, and every other event is ignored. The locked flag, set
 * through setUpdating, makes all of these handlers return early. A selection change records the
 * lead path and node and notifies the owner. A right-click on a segment row opens a mouse target
 * for the task or resource that belongs to the clicked column.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import geometry.Point3;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ColumnTreeHandler extends DndTreeTable implements SequenceListener, Refreshable, ActionListener{
	/**
	 * Source of the tree built in reloadTree; valueChanged also calls it back on each non-null
	 * selection.
	 */
	private SegmentList owner = null;
	/**
	 * While true, the reload and repaint handlers do nothing, so a caller can make many changes
	 * and then refresh once.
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
	 * Index of the column whose key matches a name from lookupNames, or -1 when no key matches;
	 * because the scan never breaks, the last match wins if a key repeats.
	 */
	private int columnIndex;
	
	public int getColumnIndex() {
		return columnIndex;
	}
	
	/**
	 * Matches column keys against lookupNames[0], while the other constructor uses lookupNames[1],
	 * so the same model can give a different columnIndex depending on which constructor built it.
	 */
	public ColumnTreeHandler(SegmentList source, FilteredTreeTableModel model, 
			String[] cols,ConfigMap rsrcIcons, boolean showColumnHeader, int columnWidth,
			ConfigMap attrs, ConfigMap GM, ArrayList<ConfigMap> rendererAttrs, ConfigMap activityAnnotationColors) {
		super(model,rsrcIcons,showColumnHeader,columnWidth,attrs,GM,rendererAttrs,activityAnnotationColors);
		
		columnIndex = -1;
		String[] colKeys = model.getColumnKeys();
		if (colKeys != null) {
			for (int j=0; j < colKeys.length; j++) {
				String k = colKeys[j];
				if (k.equals(lookupNames[0])) columnIndex = j;
			}			
		}

		owner = source;
	}

	public ColumnTreeHandler(SegmentList source, FilteredTreeTableModel model,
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

		this.owner = source;
	}
	
	public void onEvent22(TreeEvent event) {
		if (isUpdating()) return;
		this.reloadTree();
	}

	public void onEvent23(TreeEvent event) {
		if (isUpdating()) return;
		this.repaint();
	}
	
	/**
	 * Override value changed to keep the last selected path and node.
	 */
	public void valueChanged(TreeSelectionEvent event) {
		// The lead path is null once the selection is cleared; the node is reset too, so that an
		// old node is not kept.
		this.pressedPath = event.getNewLeadSelectionPath();
		if(pressedPath == null)  {
			this.selectedNode = null;
			return;
		}
		this.selectedNode = (TreeNode5) pressedPath.getLastPathComponent();
		// The owner is told only about a non-null selection; the early return above skips it.
		owner.onSelectionChanged();
		
		TreeItem level = this.selectedNode.getNode().getLevel();
		if (level == null) return;
		if (level instanceof SegmentNode) {
			SegmentNode segNode = (SegmentNode)level;
			segNode.getSegment();
		}
	}

	public void keyPressed(KeyEvent e) {}

	public void keyReleased(KeyEvent e) {}

	public void keyTyped(KeyEvent e) {}
	
	public void actionPerformed(ActionEvent event) {
		
	}
	
	/**
	 * Clears the shared selection only when a SelectionManager instance exists.
	 */
	protected void prepareChange() {
		if (SelectionManager.getInstance() != null) SelectionManager.getInstance().clearSelection();
	}		
	
	public void onEvent1(TreeEvent event) {
		if (isUpdating()) return;
		this.reloadTree();
	}
	
	public void onEvent3(TreeEvent event) {
		if (isUpdating()) return;
		this.reloadTree();
	}
	
	/**
	 * This and the other empty handlers accept their event kinds without reloading or repainting.
	 */
	public void onEvent6(TreeEvent event) {
	}
	
	public void onEvent7(TreeEvent event) {
		if (isUpdating()) return;
		this.reloadTree();
	}	

	public void onEvent8(TreeEvent event) {
		if (isUpdating()) return;
		this.reloadTree();
	}

	public void onEvent4(TreeEvent event) {
		if (isUpdating()) return;
		this.reloadTree();
	}
	
	public void onEvent2(TreeEvent event) {
		if (isUpdating()) return;
		this.reloadTree();
	}	
	
	public void onEvent9(TreeEvent event) {
	}
	
	public void onEvent10(TreeEvent event) {
	}
	
	public void onEvent12(TreeEvent event) {
	}
	
	public void onEvent13(TreeEvent event) {
	}
	
	public void onEvent14(TreeEvent event) {
	}
	
	public void onEvent15(TreeEvent event) {
	}
	
	public void onEvent11(TreeEvent event) {
	}
	
	public void onEvent5(TreeEvent event) {
	}

	public void onEvent16(TreeEvent event) {
	}

	public void onEvent17(TreeEvent event) {
	}

	public void onEvent18(TreeEvent event) {
	}

	public void onEvent19(TreeEvent event) {
	}

	public void onEvent20(TreeEvent event) {
	}

	public void onEvent21(TreeEvent event) {
	}
	
	/**
	 * The tree is replaced first and then every selection path is removed, so nothing stays
	 * selected after the rebuild.
	 */
	private void reloadTree() {
		loadData(this.owner.toTree(),true,true);
		
		TreeSelectionModel model = getTreeSelectionModel();
		TreePath[] selectionPaths = model.getSelectionPaths();
		model.removeSelectionPaths(selectionPaths);
	}

	/**
	 * The superclass handles the press first; after that, only the right button goes on, and
	 * columns 1 to 4 map to the first task, first resource, second task and second resource of the
	 * segment.
	 */
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		Point3 eventPt = new Point3(e.getX(),e.getY());
		
		int selectedRow = getSelectedRow();
		int selectedColumn = getSelectedColumn();

		switch (e.getButton()) {
		case MouseEvent.BUTTON1:
			return;
		case MouseEvent.BUTTON3:
			break;
		default:
			return;
		}
		// Row and column come from the table's current selection, not from the click point; only
		// the click coordinates go to the MouseTarget.
		TreePath tp = this.getPathForRow(selectedRow);
		if (tp == null) return;
		
		TreeNode5 last = (TreeNode5)tp.getLastPathComponent();
		TransferableNode o = last.getNode();
		TreeItem dl = o.getLevel();
		if (dl instanceof SegmentNode) {
			SegmentNode segNode = (SegmentNode)dl;
			Segment2 segment = segNode.getSegment();
		
			if (selectedColumn == 1 ) {
				ChartOrderItem cs = segment.getTasks().get(0);
				// A task that is not an ActionProvider gets no menu.
				if (!(cs instanceof ActionProvider provider)) return;
				MouseTarget target = new MouseTarget(e.getComponent(),provider,(int)eventPt.x,(int)eventPt.y);
				target.dispatch();
			}
			if (selectedColumn == 2 ) {
				ActivityElement rs = segment.getResources().get(0);
				if (rs == null) return;
				MouseTarget target = new MouseTarget(e.getComponent(),rs,(int)eventPt.x,(int)eventPt.y);
				target.dispatch();
			}
			if (selectedColumn == 3 ) {
				ChartOrderItem cs = segment.getTasks().get(1);
				if (!(cs instanceof ActionProvider provider)) return;
				MouseTarget target = new MouseTarget(e.getComponent(),provider,(int)eventPt.x,(int)eventPt.y);
				target.dispatch();
			}
			if (selectedColumn == 4) {
				// Only this column checks the list size first; with one resource, a right-click in
				// column 4 returns quietly.
				if (segment.getResources().size() < 2) return;
				ActivityElement rs = segment.getResources().get(1);
				if (rs == null) return;
				MouseTarget target = new MouseTarget(e.getComponent(),rs,(int)eventPt.x,(int)eventPt.y);
				target.dispatch();
			}			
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
		// Fills lookupNames by cutting chunks out of packed and unmasking each one; the first
		// chunk has a fixed length and each later length is read from the packed text.
		String[] names = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 15;
		int offset = -1;
		while (true) {
			// The offset starts at -1 so the first pass reads from 0; for example, the first chunk
			// covers 0 to 14, the offset becomes 15 (the length character), and the next pass
			// begins at 16.
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			// Each character is masked with 46 and a key value chosen by its position.
			int index = 0;
			do {
				int keyValue;
				// The key repeats every 7 characters, so characters 0 and 7 use the same mask, 46
				// ^ 99.
				switch (index % 7) {
				case 0:
					keyValue = 99;
					break;
				case 1:
					keyValue = 122;
					break;
				case 2:
					keyValue = 76;
					break;
				case 3:
					keyValue = 35;
					break;
				case 4:
					keyValue = 40;
					break;
				case 5:
					keyValue = 6;
					break;
				default:
					keyValue = 37;
					break;
				}
				chars[index] = (char) (chars[index] ^ (46 ^ keyValue));
				index++;
			} while (index < chars.length);
			// The array has room for two names, one per chunk; interning makes equal strings share
			// one instance.
			names[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset >= packedLength) break;
			// The character after each chunk holds the length of the next one.
			chunkLength = packed.charAt(offset);
		}
		lookupNames = names;
		// Kept as the name that the second constructor searches for.
		lookupKey = lookupNames[1];
	}
	
}
