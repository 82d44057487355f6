/*
 * Shows the site structure of the current App as a drag-and-drop tree table and keeps its
 * selection in step with SelectionManager in both directions. Many listener callbacks reload the
 * tree or repaint it. Others do nothing. valueChanged pushes the user's selection to
 * SelectionManager, and the refresh task pulls the active view or structure back into the tree.
 * Both set the updating flag while they work, so callbacks that check isUpdating return early
 * instead of feeding the change back. Drops are checked through attach on PathNode levels and then
 * answered with a full reload.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.treetable.TreeTableNode;

@SuppressWarnings({"RedundantThrows", "RedundantSuppression", "UnnecessaryUnboxing", "UnnecessaryBoxing", "ConstantConditions", "RedundantCast", "unchecked", "ConstantIfStatement", "UnusedAssignment", "EmptyMethod", "SameReturnValue"})
public class ProgressPane extends DndTreeTable implements NodeListener2, ProcessingStateListener, Refreshable, ActionListener, ProgressListener2, SearchResultListener {
	public static final boolean DEBUG = false;

	// Each of these constants is assigned exactly once, in the static initializer below, from the
	// decoded lookup table.
	public static final String TITLE_KEY;
	public static final String ICON_KEY;
	public static final String[] ICON_KEYS;
	public static final String[] MENU_KEYS;
	private static final String[] LOOKUP_STRINGS;

	// decodes the lookup strings chunk by chunk from two encoded blobs
	static {
		String[] decoded = new String[10];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char chunkLength = ' ';
		int key = 19;
		boolean secondBlob = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 9;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 124;
						break;
					case 3:
						mask = 73;
						break;
					case 4:
						mask = 90;
						break;
					case 5:
						mask = 36;
						break;
					default:
						mask = 106;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (secondBlob) {
				break;
			}
			blob = "";
			blobLength = "".length();
			chunkLength = 'K';
			key = 126;
			secondBlob = true;
			pos = -1;
		}
		LOOKUP_STRINGS = decoded;
		// The constants are picked by fixed positions in LOOKUP_STRINGS, so changing the order or
		// number of decoded chunks changes every one of them.
		ICON_KEY = LOOKUP_STRINGS[5];
		TITLE_KEY = LOOKUP_STRINGS[7];
		ICON_KEYS = new String[] { LOOKUP_STRINGS[9],LOOKUP_STRINGS[3],LOOKUP_STRINGS[4],LOOKUP_STRINGS[2] };
		MENU_KEYS = new String[] { LOOKUP_STRINGS[8],LOOKUP_STRINGS[1] };
	}

	// Delegates to the context's site panel, so the result may be null, as the annotation says.
	@Nullable2
	public HtmlPageView getSession() {
		return model.getSitePanel();
	}

	// Set only in the constructor, where requireNonNull rejects null with a message from
	// LOOKUP_STRINGS[0].
	@NonNull private AppContext3 model;
	public @NonNull AppContext3 getContext() {
		return model;
	}

	public ProgressPane(@NonNull AppContext3 model, FilteredTreeTableModel dndModel, ConfigMap settings, boolean useIcons, int menuScheme, ConfigMap highlightProps, ConfigMap shadowProps, List<ConfigMap> holders, ConfigMap selectProps) {
		super(dndModel, settings, useIcons, menuScheme, highlightProps, shadowProps, holders, selectProps);
		this.model = Objects.requireNonNull(model, LOOKUP_STRINGS[0]);
	}

	// Resolves the owner of the pressed path's level in the display tree, then casts both the drop
	// target's level and the owner's level to PathNode, so either level being another type throws
	// ClassCastException. Note that the target's level goes in as the first argument of canDropOn
	// and the owner's level as the second.
	@Override protected boolean acceptDropOn(DropTargetDropEvent dtde, TreePath tp, TreeNode5 n) {
		TransferableNode tn = ((TreeNode5) tp.getLastPathComponent()).getUserObject();
		TreeNode2 rn = getDndModel().getDisplayTree().findOwner(tn.getLevel());
		TransferableNode destNode = n.getUserObject();
		TreeItem m = destNode.getLevel();
		PathNode m1 = (PathNode) rn.getNode().getLevel();
		return canDropOn(dtde, (PathNode) m, m1);
	}

	// The result of attach alone decides the drop. On false the drop is rejected and nothing else
	// changes. On true the updating flag is cleared and the global selection is emptied before the
	// drop is accepted.
	protected boolean canDropOn(DropTargetDropEvent dtde, PathNode dragged, PathNode dest) {
		boolean result = dragged.attach(dest);
		if (!result) {
			dtde.rejectDrop();
			return false;
		}
		setUpdating(false);
		SelectionManager.getInstance().clearSelection();
		return true;
	}

	// Ignores the event, path and node and only reloads, so the tree shows whatever structure
	// attach left behind.
	@Override protected void moveNode(DropTargetDropEvent dtde, TreePath tp, TreeNode5 n) throws UnsupportedFlavorException, IOException {
		reloadData();
	}

	// Reveals every descendant first through revealChildren and then the item's own node, so the
	// item's path is the last one scrolled into view.
	public void revealNode(ExportSource item) {
		@NonNull FilteredTreeTableModel m = getDndModel();

		TreeNode5 modelNode = m.findNode(item, null);
		revealChildren(item);

		if (modelNode != null) {
			TreeTableNode[] path = m.getPathToRoot(modelNode);
			TreePath tp = new TreePath(path);
			collapsePath(tp);
			scrollPathToVisible(tp);
			// The cell scroll uses the currently selected row, not the revealed node's row, so it
			// brings the current selection back into view at column 0.
			scrollCellToVisible(getSelectedRow(), 0);
		}
	}

	// Walks depth-first: each child source's own descendants are revealed before the child itself,
	// and the item's elements are revealed after all its child sources. The strict flag is read
	// once per call.
	public void revealChildren(ExportSource item) {
		boolean strictCheck = ExportSource.isStrict();

		if (item.getChildSources() != null) {
			Iterator<?> children = item.getChildSources().iterator();
			// without the flag the first element is taken before any hasNext() check
			if (!strictCheck || children.hasNext()) {
				do {
					ExportSource childEntry = (ExportSource) children.next();
					revealChildren(childEntry);

					@NonNull FilteredTreeTableModel m = getDndModel();

					TreeNode5 modelNode = m.findNode(childEntry, null);

					if (modelNode != null) {
						TreeTableNode[] path = m.getPathToRoot(modelNode);
						TreePath tp = new TreePath(path);
						collapsePath(tp);
						scrollPathToVisible(tp);
						scrollCellToVisible(getSelectedRow(), 0);
					}
				} while (children.hasNext());
			}
		}
		if (item.getElements() != null) {
			Iterator<?> elements = item.getElements().iterator();
			if (!strictCheck || elements.hasNext()) {
				do {
					revealItem((TextElement) elements.next());
				} while (elements.hasNext());
			}
		}
	}

	// A node that is not in the filtered model is skipped silently.
	public void revealItem(TextElement item) {
		@NonNull FilteredTreeTableModel m = getDndModel();

		TreeNode5 modelNode = m.findNode(item, null);

		if (modelNode != null) {
			TreeTableNode[] path = m.getPathToRoot(modelNode);
			TreePath tp = new TreePath(path);
			collapsePath(tp);
			scrollPathToVisible(tp);
			scrollCellToVisible(getSelectedRow(), 0);
		}
	}

	@Override public TreePath getPressedPath() {
		return pressedPath;
	}

	@Override public void onEventA(ProcessingState k) {
	}
	@Override public void onEventB(ProcessingState k) {
	}
	@Override public void onEventC(ProcessingState k) {
	}
	@Override public void onEventD(ProcessingState k) {
	}

	@Override public void onEventE(ProcessingState k) {
	}

	// Returns during an update so that selection events caused by valueChanged or the refresh task
	// don't loop back. With the touch-screen flag on, the owner of the item's parent replaces the
	// owner of the item itself.
	public void selectItem(TextElement item) {
		if (isUpdating()) return;

		if (item == null) {
			return;
		}

		@NonNull FilteredTreeTableModel m = getDndModel();
		TreeNode2 root = m.getDisplayTree();
		TreeNode2 foundNode = root.findOwner(item);

		if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
			foundNode = root.findOwner(item.getParent());
		}

		if (foundNode != null) {
			TreeNode5 addedNode = m.findNode(foundNode.getNode().getLevel(), null);
			selectNode(addedNode, false);
		}
	}


	// addSelectionPath adds to the current selection rather than replacing it. The path is
	// expanded only when revealSequence is true, which is the case for the refresh task but not
	// for selectItem.
	private void selectNode(TreeNode5 addedNode, boolean revealSequence) {
		if (addedNode != null) {
			@NonNull FilteredTreeTableModel m = getDndModel();
			TreeSelectionModel sm = getTreeSelectionModel();
			if (m == null || sm == null) return;

			TreeTableNode[] path = m.getPathToRoot(addedNode);
			TreePath addedNodePath = new TreePath(path);
			sm.addSelectionPath(addedNodePath);
			if (revealSequence) {
				expandPath(addedNodePath);
			}
		}
	}

	// Reloads through onEventS unless an update is in progress.
	@Override public void onEventF(ProcessingState k) {
		if (isUpdating()) return;

		onEventS(k);
	}

	@Override public void onEventJ(ProcessingState k) {
		reloadData();
	}

	@Override public void onEventK(ProcessingState k) {
		reloadData();
	}

	// Does nothing whether or not an update is running.
	@Override public void onEventG(ProcessingState k) {
		if (isUpdating()) return;
	}

	@Override public void onEventT(ProcessingState k) {
		if (isUpdating()) return;
		revalidate();
		repaint();
	}

	@Override public void onEventH(ProcessingState k) {
		if (isUpdating()) return;
		revalidate();
		repaint();
	}

	// Unlike the two handlers above, this one repaints without revalidating the layout.
	@Override public void onEventI(ProcessingState k) {
		if (isUpdating()) return;
		repaint();
	}

	@Override public void onEventL(ProcessingState k) {
	}
	@Override public void onEventS(ProcessingState k) {
		reloadData();
	}
	@Override public void onEventM(ProcessingState k) {
		reloadData();
	}

	@Override public void onEventN(ProcessingState k) {
		reloadData();
	}

	@Override public void onEventO(ProcessingState k) {
	}

	@Override public void onEventP(ProcessingState k) {
	}

	@Override public void onEventQ(ProcessingState k) {
	}

	@Override public void onEventR(ProcessingState k) {
	}

	// The lead path of the new selection becomes pressedPath. A null lead clears selectedNode, and
	// a node whose level is null stops before SelectionManager is told. The flag is set around
	// handleSelection so that the callbacks it triggers on this pane see isUpdating and return.
	@Override public void valueChanged(TreeSelectionEvent e) {
		pressedPath = e.getNewLeadSelectionPath();
		if (pressedPath == null) {
			selectedNode = null;
			return;
		}

		selectedNode = (TreeNode5) pressedPath.getLastPathComponent();

		TransferableNode un = selectedNode.getTransferable();
		TreeItem m = un.getLevel();

		if (m == null) return;

		setUpdating(true);
		SelectionManager.getInstance().handleSelection(m);
		setUpdating(false);
	}

	@Override public void actionPerformed(ActionEvent e) {
		
	}

	// Clears the global selection only when a SelectionManager instance exists.
	@Override public void prepareChange() {
		if (SelectionManager.getInstance() != null) {
			SelectionManager.getInstance().clearSelection();
		}
	}

	@Override public void onOpened(Change e) {
	}

	@Override public void onClosed(Change e) {
	}

	@Override public void onAdded(DocumentBase e) {
	}

	@Override public void onChanged(ContextHolder e) {
		reloadData();
	}

	@Override public void onRemoved(DocumentBase e) {
	}

	@Override public void onUpdated(DocumentBase e) {
		reloadData();
	}

	// Returns null when there is no current App, otherwise the site-structure root.
	@Override protected TreeNode2 loadRootData() {
		App app = App.getCurrent();
		if (app == null) return null;
		TreeNode2 root = app.getStructure(StructureKind.SITE_STRUCTURE);
		return root;
	}

	// The active structure is looked up after the active view and overwrites its node. For
	// example, with both set, the structure's node is selected and expanded. With neither found,
	// selectNode gets null and does nothing. The finally block resets the flag even if a lookup
	// throws.
	@Override protected Runnable createRefreshTask() {
		return () -> {
			if (getTreeSelectionModel() == null) {
				return;
			}
			setUpdating(true);
			try {
				FilteredTreeTableModel m = getDndModel();
				TreeNode5 addedNode = null;
				TextElement item = SelectionManager.getInstance().getActiveView();
				if (item != null) {
					addedNode = m.findNode(item, null);
				}

				ExportSource node = SelectionManager.getInstance().getActiveStructure();
				if (node != null) {
					addedNode = m.findNode(node, null);
				}

				selectNode(addedNode, true);
			} finally {
				setUpdating(false);
			}
		};
	}

	// Any exception from the reload is logged at debug level with its stack trace and not
	// rethrown.
	private void refreshSafely(FileSource file) {
		try {
			reloadData();
		} catch (Exception _ex) {
			LogUtil.LOG.debug(LogUtil.stackTraceOf(_ex));
		}
	}

	// Only GROUP_MODIFIED_LIGHT acts, by posting a repaint task to the event dispatch thread
	// through invokeLater. It is skipped during an update, and other kinds are ignored. Exceptions
	// are logged at error level, message first, then the stack trace.
	@Override public void onEvent(EventContext2 k) {
		ExportSource.isStrict();
		try {
			switch (k.getKind()) {
				case GROUP_MODIFIED_LIGHT:
					if (isUpdating()) break;

					SwingUtilities.invokeLater(new RepaintTask(this));
					break;
				default:
					break;
			}
		} catch (Exception e) {
			LogUtil.LOG.error(LOOKUP_STRINGS[6]);
			LogUtil.LOG.error(LogUtil.stackTraceOf(e));
		}
	}

	// Only SELECTION_CHANGED results are applied, with no type filter and no search token.
	@Override public void onSearchResult(SearchResults k) {
		ResultStatus resultType = k.getStatus();
		switch (resultType) {
			case SELECTION_CHANGED:
				collectAndApply(k, this, null, null);
				break;
			default:
				break;
		}
	}

	// Returns without touching the tree when either argument is null. modelNodes stays null when
	// both the unique entries and the unique results are empty. Otherwise it is a new list, and
	// that value is what selectItems receives.
	public static void collectAndApply(SearchResults events, DndTreeTable tree, List<Integer> types, String searchToken) {
		boolean relaxed = ExportSource.isRelaxed();

		if (tree == null || events == null) {
			return;
		}

		Collection<?> matches = events.getUniqueResults();
		Collection<?> globs = events.getUniqueEntries();

		List<TreeItem> modelNodes = null;

		// interpret as globs
		if (!CollectionUtil.isEmpty(globs)) {
			if (modelNodes == null) {
				modelNodes = new ArrayList<>();
			}
			Iterator<?> globIterator = globs.iterator();
			// with the flag set the first element is taken before any hasNext() check
			if (relaxed || globIterator.hasNext()) {
				do {
					FileNode glob = (FileNode) globIterator.next();
				} while (globIterator.hasNext());
			}
		}

		// interpret as matches
		if (!CollectionUtil.isEmpty(matches)) {
			if (modelNodes == null) {
				modelNodes = new ArrayList<>();
			}
			// The matches are walked only when a non-empty type list is given, which
			// onSearchResult never passes.
			if (!CollectionUtil.isEmpty(types)) {
				Iterator<?> matchIterator = matches.iterator();
				if (relaxed || matchIterator.hasNext()) {
					do {
						types.contains( ((Entity2) matchIterator.next()).getTypeId() );
					} while (matchIterator.hasNext());
				}
			}
		}

		tree.selectItems(modelNodes, searchToken);

	}

}
