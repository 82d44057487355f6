package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.treetable.TreeTableNode;

public class SelectableTreeTable extends DraggableTreeTable implements SelectionStateListener, DragAware, ActionListener, ChangeObserver {

	private static final String[] strings;
	private static final String stateKey;
	private ModulePresenter presenter;
	private boolean suppressed;
	private int nameColumn; // Index of the column with the matching key, or -1

	@Override
	public void setSuppressEvents(boolean b) {
		suppressed = b;
	}

	@Override
	public boolean isSuppressEvents() {
		return suppressed;
	}

	public int getNameColumn() {
		return nameColumn;
	}

	public SelectableTreeTable(final ModulePresenter presenter, TreeModelView model, PropertyMap inputMap, boolean dragEnabled,
			int dropAction, PropertyMap prefs, PropertyMap actions, List<PropertyMap> menus, PropertyMap projectActions) {
		super(model, inputMap, dragEnabled, dropAction, prefs, actions, menus, projectActions);
		
		this.presenter = null;
		suppressed = false;
		nameColumn = -1;
		// Find the column with the matching key
		String[] columns = model.getColumnKeys();
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				if (columns[i].equals(strings[3])) {
					nameColumn = i;
				}
			}
			
		}
		
		this.presenter = presenter;
		int nameColumnIndex = getNameColumn();
		if (nameColumnIndex != -1) {
			HighlightRenderer highlightRenderer = new HighlightRenderer(this);
			try {
				TableColumn column = getColumnModel().getColumn(nameColumnIndex);
				column.setCellRenderer(highlightRenderer);
			} catch (Exception ex) {
				Log.logger.debug(Log.format(ex));
			}
		}
		
	}

	@Override
	public void modelReloaded(ModelEvent event) {
		if (isSuppressEvents()) {
			return;
		}
		// Reload data and clear all tree selections
		loadData(presenter.getData(), true, true);
		TreeSelectionModel selectionModel = getTreeSelectionModel();
		selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
	}

	@Override
	public void modelChanged(ModelEvent event) {
		if (isSuppressEvents()) {
			return;
		}

		// Trigger a repaint event to reflect possible model changes...
		repaint();
	}

	@Override
	public void nodeAdded(ModelEvent event) {
		if (isSuppressEvents()) {
			return;
		}
		Item5 node = (Item5) event.getAttributes().getValue(strings[0]);
		if (node == null) {
			return;
		}

		// Reload data and clear all tree selections
		loadData(presenter.getData(), true, true);
		TreeModelView model = getTreeModel();
		TreeSelectionModel selectionModel = getTreeSelectionModel();
		selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());

		// Select the node
		EntryNode n = model.findNode(node, null);
		if (n != null) {
			TreeTableNode nodes[] = model.getPathToRoot(n);
			selectionModel.addSelectionPath(new TreePath(nodes));
		}
	}

	@Override
	public void nodeRemoved(ModelEvent event) {
		if (isSuppressEvents()) {
			return;
		}
		Item5 node = (Item5) event.getAttributes().getValue(strings[2]);
		if (node == null) {
			return;
		}

		// Reload data and clear all tree selections
		loadData(presenter.getData(), true, true);
		TreeSelectionModel selectionModel = getTreeSelectionModel();
		selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
	}

	@Override
	public void nodeChanged(ModelEvent event) {
		if (isSuppressEvents()) {
			return;
		}

		// Trigger a repaint event to reflect possible model changes...
		repaint();
	}

	@Override
	public void valueChanged(TreeSelectionEvent event) {
		int value = MainFrame.getStartupCode();
		selectedPath = event.getNewLeadSelectionPath();
		if (selectedPath == null) {
			selectedNode = null;
			return;
		}

		selectedNode = (EntryNode)selectedPath.getLastPathComponent();
		ExpandableNode node = selectedNode.getData().getNode();
		if (node == null) {
			return;
		}

		if (!(node instanceof ModuleActionSource)) {
			setSuppressEvents(true);
			Registry2.getInstance().refresh();
			setSuppressEvents(false);
		}
		else {
			ModuleActionSource ipa = (ModuleActionSource)node;
			Item5 plan = ipa.getTarget();
			// Make the selected module the current one without reacting to the resulting events
			setSuppressEvents(true);
			Registry2.getInstance().setCurrent(plan.getMaterial());
			setSuppressEvents(false);
			if (value != (0)) {
				setSuppressEvents(true);
				Registry2.getInstance().refresh();
				setSuppressEvents(false);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
	}

	@Override
	protected Runnable getReloadCallback() {
		return new Runnable() {
			@Override
			public void run() {
			}
		};
	}

	@Override
	public void keyPressed(KeyEvent event) {
	}

	@Override
	public void keyReleased(KeyEvent event) {
	}

	@Override
	public void keyTyped(KeyEvent event) {
	}

	@Override
	protected void beforeUpdate() {
		if (Registry2.getInstance() != null) {
			Registry2.getInstance().refresh();
		}
	}

	/**
	 * Mouse button pressed event handler. A left click on an already selected row in the column
	 * with the matching header updates the date of the row's item and repaints the table.
	 */
	@Override
	public void mousePressed(MouseEvent event) {
		EntryNode lastSelectedNode = selectedNode;

		super.mousePressed(event);
		if (!SwingUtilities.isLeftMouseButton(event) || (lastSelectedNode != selectedNode)) {
			return;
		}
		int col = getSelectedColumn();
		if ((col > -1) && (col < (getColumnCount() - 1))
				&& (((String) getColumnModel().getColumn(col).getHeaderValue())
						.equals(LocalizedMessage.format(strings[1], new Object[] {})))) {
			ProjectMenuProvider pmp = (ProjectMenuProvider) ((NodeTransferable) selectedNode.getUserObject()).getNode();
			Item5 plan = (pmp != null) ? pmp.getNode() : null;
			if (plan != null) {
				// Update the date and clear the mark
				plan.setDate(new Date(), false);
				plan.setMarked(false);
				repaint();
			}
		}
	}

	/**
	 * Events triggered from the application. This view responds to the:<br> SELECTION_CHANGED event. Other types of
	 * events will be ignored.
	 * 
	 * @param event
	 *            The <code>ViewEvent</code> to process.
	 */
	@Override
	public void viewChanged(ViewEvent event) {
		SelectionEventType type = event.getType();
		switch (type) {
		case SELECTION_CHANGED:
			ItemTreeTable.dispatchChanges(event, this, null, null);
			break;
		default:
			break;
		}
	}

	// Decodes the string table used by this class, stored in two encoded parts
	static {
		String[] decoded = new String[5];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		int key = 9;
		boolean secondPart = false;
		for (;;) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 44;
						break;
					case 1:
						mask = 108;
						break;
					case 2:
						mask = 3;
						break;
					case 3:
						mask = 58;
						break;
					case 4:
						mask = 28;
						break;
					case 5:
						mask = 64;
						break;
					default:
						mask = 58;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Continue with the second encoded part
			encoded = "";
			encodedLength = ""
					.length();
			chunkLength = '\u000f';
			position = -1;
			key = 87;
			secondPart = true;
		}

		strings = decoded;
		stateKey = strings[4];
	}

}
