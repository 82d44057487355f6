/*
 * Shows a document's groups and vertices as a drag-and-drop tree table and keeps it in step with
 * the model. Model events enter through handleEvent, onSearchResult and the document listener
 * callbacks, and most of them end in reloadData, a repaint or a selection change. Drops call
 * dropItem, which moves vertices or groups through ItemIndex or the group's editor, and moveNode
 * then reloads the view. The updating flag links everything: valueChanged, the drop paths and
 * selectCurrentSafely set it while they push changes out, and each refresh handler returns early
 * while it is set, so the tree does not reload in answer to its own changes. pressedPath, set by
 * valueChanged, is the target for createNamedItem and deleteSelection.
 */
package unnamed;

import annotations.NonNull;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.treetable.TreeTableNode;

public class StructureTreePanel extends DndTreeTable
    implements ModelNotifier, Refreshable, ActionListener, ProgressListener2, SearchResultListener {
    /**
     * Table of interned strings built once by the static initializer and used for labels,
     * commands, map keys and log messages.
     */
    private static final String[] strings;

    // Decodes the string table: two encoded blocks, each made of length-prefixed chunks.
    static {
        // Holds 26 entries, which sets the upper bound on how many chunks the two blocks may
        // contain.
        String[] decoded = new String[26];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u0015';
        int pos = -1;
        int seed = 2;
        boolean secondBlock = false;
        while (true) {
            pos++;
            String chunk = blob.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles with period seven over the chunk position and is combined with
                // the block's seed before the XOR, so equal characters at different positions
                // decode differently.
                switch (index % 7) {
                    case 0:
                        key = 72;
                        break;
                    case 1:
                        key = 85;
                        break;
                    case 2:
                        key = 43;
                        break;
                    case 3:
                        key = 3;
                        break;
                    case 4:
                        key = 110;
                        break;
                    case 5:
                        key = 114;
                        break;
                    default:
                        key = 4;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // Moves pos onto the character after the chunk; when that is inside the blob it gives
            // the next chunk's length, and the loop's pos++ skips it.
            pos += chunkLength;
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            // After the first block runs out, the state is reset for the second block with its own
            // first length and seed; the loop ends only once the second block runs out.
            if (secondBlock) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = '[';
            pos = -1;
            seed = 84;
            secondBlock = true;
        }
        strings = decoded;
    }

    /**
     * Public label and action arrays, taken by index from the decoded table, so they depend on the
     * static initializer having run first.
     */
    public static final String[] typeLabels = new String[] { strings[24], strings[9],
        strings[14], strings[11] };
    public static final String rootLabel = strings[16];

    public static final String emptyLabel = strings[12];

    public static final String[] groupActions = new String[] { strings[21],
        strings[19], strings[10], strings[23] };

    public static final String[] vertexActions = new String[] { strings[22],
        strings[5] };

    /**
     * Receives the delete and create commands; the create path also needs it to be an AppContext5.
     */
    private AppContext3 controller = null;

    /**
     * While true, every refresh handler returns at once. This keeps the tree from reloading itself
     * in answer to selection or drop changes that it started.
     */
    private boolean updating2 = false;

    @Override
    public void setUpdating(boolean b) {
        updating2 = b;
    }

    @Override
    public boolean isUpdating() {
        return updating2;
    }

    public StructureTreePanel(AppContext3 controller,
                              FilteredTreeTableModel model, ConfigMap columns,
                              boolean numbered, int type,
                              ConfigMap labelMap, ConfigMap featureTextMap,
                              ArrayList<ConfigMap> filterMaps, ConfigMap filterValues) {
        super(model, columns, numbered, type, labelMap, featureTextMap, filterMaps,
            filterValues);
        this.controller = controller;
        // Selecting a path does not expand it by itself; selectCurrent expands explicitly through
        // expandToSelection.
        setExpandsSelectedPaths(false);
    }

    @Override
    public boolean canDragSelected() {
        if (!super.canDragSelected()) {
            return false;
        }
        boolean canDrag = false;
        
        NodeContent selected = getSelectedNode().getData().getContent();

        if (selected instanceof AbstractGizmo) {
            AbstractGizmo vertex = (AbstractGizmo) selected;

            canDrag = !vertex.isLocked();
        } else if (selected instanceof AppState) {
            AppState group = (AppState) selected;
            Document2 document = group.getDocument();

            if (!document.isReadOnly() && document.hasRight(1)) {
                canDrag = true;
            }
        }

        return canDrag;
    }

    @Override
    protected boolean acceptDropOn(DropTargetDropEvent event,
                                   TreePath dropTargetPath, TreeNode5 dragged) {
        TreeNode5 target = (TreeNode5) dropTargetPath.getLastPathComponent();
        TransferableNode targetItem =
            target.getUserObject();

        FilteredTreeTableModel model = getDndModel();
        NodeContent targetItemType = targetItem.getContent();
        TreeNode2 targetNode = model.getDisplayTree().findOwner(targetItemType);
        NodeContent item = targetNode.getNode().getContent();
        AppState group = (AppState) item;

        TransferableNode draggedItem =
            dragged.getUserObject();

        NodeContent draggedItemType = draggedItem.getContent();

        return dropItem(event, targetItem, draggedItemType, group);
    }

    @Override
    protected void moveNode(DropTargetDropEvent event, TreePath dropTargetPath,
                            TreeNode5 dragged) throws UnsupportedFlavorException, IOException {
        reloadData();
    }
    
    /**
     * Dispatches on the dragged content type and clears the updating flag only after a successful
     * drop. Content that is neither a vertex nor a group falls through and is reported as
     * accepted.
     */
    protected boolean dropItem(DropTargetDropEvent event, TransferableNode targetItem,
                               NodeContent draggedItem, AppState targetGroup) {
        if (draggedItem instanceof AbstractGizmo) {
            AbstractGizmo vertex = (AbstractGizmo) draggedItem;

            if (!dropVertex(event, vertex, targetGroup)) {
                return false;
            }
        } else if (draggedItem instanceof AppState) {
            if (!dropItemOnItem(event, (AppState) draggedItem, targetGroup)) {
                return false;
            }
        }
        setUpdating(false);
        return true;
    }

    /**
     * Rejects the drop when the target document exists but lacks right 8. A null document lets the
     * move go ahead, and updating is raised before the move so that its events are ignored.
     */
    protected boolean dropVertex(DropTargetDropEvent event, AbstractGizmo vertex, AppState item) {
        Document2 document = item.getDocument();
        if (document!=null && !document.hasRight(8)) {
            event.rejectDrop();
            return false;
        }
        setUpdating(true);

        ItemIndex.moveVertex(vertex, item);
        return true;
    }

    /**
     * Groups from another document are moved through ItemIndex. Within one document the target's
     * editor does the move, with splitOnly false, and a refusal from the editor rejects the drop.
     */
    protected boolean dropItemOnItem(DropTargetDropEvent event, AppState source, AppState target) {
        boolean splitOnly = false;

        setUpdating(true);
        if (source.getDocumentId() != target.getDocumentId()) {
            ItemIndex.moveItem(source, target, true, 
            		null, true, 
            		null);
            return true;
        }
        if (!target.getEditor().move(source, target, splitOnly)) {
            event.rejectDrop();
            return false;
        }
        return true;
    }
    
    /**
     * Built lazily and cached. Concurrent first calls may each build a table, but they fill it
     * with the same values.
     */
    private volatile static int[] contentChangeMap = null;
    private volatile static int[] viewChangeMap = null;
    
    @Override
    public void handleEvent(StructureEvent event) {
        try {
            switch (contentChangeTable()[event.getType().ordinal()]) {
                case 29:
                case 44:
                case 36:
                    repaintLater();
                    break;
                case 39:
                    refreshOnAdd(event);
                    break;
                case 42:
                    refreshView();
                    break;
                case 15:
                case 46:
                case 41:
                case 38:
                    refreshIfSelected(event);
                    break;
                case 33:
                case 34:
                case 35:
                    refreshIfNodeChanged(event);
                    break;
                case 37:
                    refreshIfNodeSet(event);
                    break;
                case 45:
                    refreshIfListsChanged(event);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.logger.error(strings[13]);
            Log.logger.error(Log.stackTrace(e));
        }
    }

    /**
     * Redraws the current layout without reloading data.
     */
    protected void refreshView() {
        if (isUpdating()) {
            return;
        }

        revalidate();
        repaint();
    }

    /**
     * Reloads only when the event names a group; events without a group are ignored.
     */
    protected void refreshIfSelected(StructureEvent event) {
        if (isUpdating()) {
            return;
        }
        
        AppState item = event.getGroup();

        if (item == null) {
            return;
        }
        
        reloadData();
    }

    protected void refreshOnAdd(StructureEvent event) {
        if (isUpdating()) {
            return;
        }

        AppState item = event.getGroup();

        if (item == null) {
            return;
        }

        // A repaint-only event is repainted later on the event thread instead of paying for a full
        // reload.
        if (event.isRepaintOnly()) {
            SwingUtilities.invokeLater(this::repaint);
            return;
        }
        reloadData();
    }
 
    /**
     * Reloads only when the event added or removed at least one item. Null and empty lists both
     * count as no change, since both are checked with CollectionUtil.isEmpty.
     */
    protected void refreshIfListsChanged(StructureEvent event) {
        if (isUpdating()) {
            return;
        }

        java.util.List alive = event.getAddedItems();
        java.util.List dead = event.getRemovedItems();

        if (CollectionUtil.isEmpty((Collection) alive) && CollectionUtil.isEmpty((Collection) dead)) {
            return;
        }

        reloadData();
    }

    protected void refreshIfNodeSet(StructureEvent event) {
        if (isUpdating()) {
            return;
        }

        AppState item = event.getGroup();

        if (item == null) {
            return;
        }
        // A failed reload here is logged only at debug level and goes no further.
        try {
	        reloadData();
        }
        catch(Exception e)
        {
        	Log.logger.debug(Log.stackTrace(e));
        }
    }

    protected void repaintLater() {
        if (isUpdating()) {
            return;
        }

        SwingUtilities.invokeLater(this::repaint);
    }

    /**
     * Reloads only when the event carries a node.
     */
    protected void refreshIfNodeChanged(StructureEvent event) {
        if (isUpdating()) {
            return;
        }
        TreeNode4 node = event.getNode();

        if (node == null) {
            return;
        }

        reloadData();
    }

    /**
     * Expands the item's subtree first, then locates the item's own node. Its path is collapsed
     * while scrollPathToVisible makes its ancestors visible, and the view scrolls to column 0 of
     * the selected row.
     */
    public void selectItem(AppState item) {
    	FilteredTreeTableModel model = getDndModel();
        TreeNode5 node = model.findNode(item, null);
        expandItemTree(item);
        if (node != null) {
            TreeTableNode[] path1 = model.getPathToRoot(node);
            TreePath path = new TreePath(path1);
             
            collapsePath(path);
            scrollPathToVisible(path);
            int row1 = getSelectedRow();
            scrollCellToVisible(row1, 0);
        }
    }

    /**
     * Walks the children depth-first and handles each child's descendants before the child itself.
     * A null children list ends the recursion, and each child must be an AppState.
     */
    public void expandItemTree(AppState item) {
        if (item.getChildren() == null) {
            return;
        }
        for (Object child : item.getChildren()) {
            AppState kid = (AppState) child;
            expandItemTree(kid);
            FilteredTreeTableModel model = getDndModel();
            TreeNode5 node = model.findNode(kid, null);
            if (node != null) {
                TreeTableNode[] path1 = model.getPathToRoot(node);
                TreePath path = new TreePath(path1);
                collapsePath(path);
                scrollPathToVisible(path);
                int rowStart = getSelectedRow();
                scrollCellToVisible(rowStart, 0);
            }
        }
    }

    @Override
    public void valueChanged(TreeSelectionEvent tse) {
        pressedPath = tse.getNewLeadSelectionPath();

        if (pressedPath == null) {
            selectedNode = null;
        } else {
            selectedNode = (TreeNode5) pressedPath.getLastPathComponent();

            NodeContent selected = selectedNode.getData().getContent();
            // Content-less nodes are selected in the tree but not passed on, and updating is left
            // unchanged.
            if (selected==null) {
            	return;
            }
            // Raising updating around handleSelection keeps the refresh handlers from reloading
            // the tree while the selection manager sends out the resulting events.
            setUpdating(true);
            SelectionManager.getInstance().handleSelection(selected);
            setUpdating(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (strings[8].equals(cmd)) {
            int max = controller.getStructureModel().getItemCount();
            InputDialog dialog = new InputDialog(null, strings[6], strings[18] + (max + 1));
            dialog.setVisible(true);
            if (dialog.isAccepted() && controller instanceof AppContext5) {
                createNamedItem(dialog.getInputText(), (AppContext5) controller);
            }
        }
    }

    /**
     * Appends count plus one to the given name; with 4 items, a name n becomes n5. The item goes
     * into the selected group's document when that document grants right 4, and otherwise into the
     * current document. Nothing is created when there is no current document.
     */
    public void createNamedItem(String name, AppContext5 context) {
        int max = context.getStructureModel().getItemCount();
        name = name + (max + 1);

        Document2 document = context.getStructureModel().getCurrentDocument();
        Document2 targetDocument = document;
        if (document == null) {
            return;
        }

        if (pressedPath != null) {
            TreeNode5 node = (TreeNode5) pressedPath
                .getLastPathComponent();

            NodeContent nodeProperty = node.getData().getContent();

            if (nodeProperty instanceof AppState) {
                Document2 targetDocument2 = ((AppState) nodeProperty).getDocument();

                if ((targetDocument2 != null)
                    && targetDocument2.hasRight(4)) {
                    targetDocument = ((AppState) nodeProperty)
                        .getDocument();
                }
            }
        }

        document.getItemFactory().create(
            name, 0, (targetDocument != null) ? targetDocument.getId() : 0L, null);
    }

    /**
     * Does nothing without a pressed path, while the controller is busy, or for content-less
     * nodes. Each delete runs its BEFORE_ action first and continues only if that action returns
     * true.
     */
    public void deleteSelection() {
        if (pressedPath == null) {
            return;
        }

        if (controller.isBusy()) {
            return;
        }

        TreeNode5 node = (TreeNode5) pressedPath
            .getLastPathComponent();

        NodeContent nodeProperty = node.getData().getContent();

        if (nodeProperty == null) {
            return;
        }

        if (nodeProperty instanceof AbstractGizmo) {
            String command = null;
            // The list always holds exactly the one selected vertex, so the size check always
            // takes its first branch.
            java.util.List vertices = new ArrayList();

            vertices.add((AbstractGizmo) nodeProperty);
            if (vertices.size() == 1) {
                AbstractGizmo vertex = (AbstractGizmo) vertices.get(0);

                // The command depends on whether a handle is selected, and then on whether the
                // vertex has a single vertex or is closed. Only a command equal to strings[17]
                // goes down the single-vertex delete path; any other value deletes the list as
                // items.
                if (vertex.getSelectedHandle() != -1) {
                    if ((vertex.getVertexCount() == 1)
                        || vertex.isClosed()) {
                        command = strings[2];
                    } else {
                        command = strings[4];
                    }
                } else {
                    command = strings[1];
                }
            } else {
                command = strings[1];
            }

            if (command.equals(strings[17])) {

                Boolean allowed = (Boolean) controller.execute(
                    ActionType.BEFORE_DELETE_VERTEX, vertices.get(0));

                if (!allowed.booleanValue()) {
                    return;
                }
                controller.execute(ActionType.DELETE_VERTEX, vertices.get(0));
                return;
            }


            Boolean allowed = (Boolean) controller.execute(
            		ActionType.BEFORE_DELETE_ITEMS, vertices);

            if (!allowed.booleanValue()) {  
                return;
            }
            controller.execute(ActionType.DELETE_ITEMS, vertices);
            return;
        }

        if (nodeProperty instanceof AppState) {
            AppState group = null;

            Log.logger.debug(strings[7]);
            try {
                group = (AppState) nodeProperty;
            } catch (ClassCastException cce) {
                return;
            }

            // Group deletion takes a parameter map holding the group and the flag strings[20], set
            // to false.
            ConfigMap parameters = new ConfigMap();

            parameters.put(strings[25], group);
            parameters
                .put(strings[20], Boolean.valueOf(false));
            Boolean allowed = (Boolean) controller.execute(
                ActionType.BEFORE_DELETE_ITEM_GROUP, parameters);

            if (allowed.booleanValue()) {
                controller.execute(
                    ActionType.DELETE_ITEM_GROUP, parameters);
            }
        }
    }

    @Override
    public void prepareChange() {
        if (SelectionManager.getInstance() != null) {
            SelectionManager.getInstance().commitChanges();
        }
    }

    @Override
    protected ItemTreeCellRenderer createNodeLoader(ConfigMap javascriptNodeRenderers,
                                                    ConfigMap javascriptNodeTextRenderers,
                                                    String riconia, String rotelle,
                                                    List<String> filterMapsNew) {
        if (strings[3].equalsIgnoreCase(riconia)) {
            ImageIcon icon = (javascriptNodeTextRenderers != null) ? 
            		IconLoader.loadIcon("", javascriptNodeTextRenderers.getString(strings[15], strings[0]), 16) : null;

            return new DecoratedTreeCellRenderer(this, javascriptNodeRenderers,
                filterMapsNew, rotelle, icon, 500);
        }
        return new ItemTreeCellRenderer(this,
                javascriptNodeRenderers, filterMapsNew, rotelle,
                500);
    }

    @Override
    protected TreeNode2 loadRootData() {
       
        App app = App.getInstance();

        if (app == null) {
            return null;
        }

        return app.getStructure(StructureKind.GROUP_STRUCTURE);
    }

    @Override
    protected Runnable createRefreshTask() {
    	return this::selectCurrentSafely;
    }

    /**
     * Seleziona il nodo attuale dalla struttura dell'albero.
     */
    public boolean selectCurrent() {
        // A selected vertex takes precedence over the selected document. Its owner's node is used:
        // the root group for a document owner, the owning vertex for a vertex owner, and null
        // otherwise. If no node is found the selection is cleared and false is returned; any error
        // while selecting is logged and also gives false.
        TreeSelectionModel sel = getTreeSelectionModel();

        FilteredTreeTableModel dtm = getDndModel();
        TreeNode5 node = null;

        AbstractGizmo vertex = SelectionManager.getSelectedVertex();
        Document2 document = SelectionManager.getSelectedDocument();

        if (document != null) {
            node = dtm.findNode(document.getRootGroup(), null);
        }

        if (vertex != null) {
            Object owner = vertex.getOwner();
            NodeContent prop = null;

            if (owner instanceof Document2) {
                Document2 doc2 = (Document2) owner;

                prop = doc2.getRootGroup();
            } else if (owner instanceof AbstractGizmo) {
                AbstractGizmo ownerVertex = (AbstractGizmo) owner;

                prop = ownerVertex;
            }
            node = dtm.findNode(prop, null);
        }

        if (node == null) {
            sel.clearSelection();
            return false;
        }

        TreeTableNode[] path1 = dtm.getPathToRoot(node);
        TreePath path = new TreePath(path1);
         
        try {
            sel.setSelectionPath(path);
            expandToSelection(path);
            scrollToSelection();
            return true;
        } catch (Exception e) {
            Log.logger.error(Log.stackTrace(e));
            return false;
        }
    }

    /**
     * Expanding a leaf has no effect, so for a leaf the parent path is expanded, which makes the
     * leaf itself visible.
     */
    protected void expandToSelection(@NonNull TreePath path) {
        if (getDndModel().isLeaf(path.getLastPathComponent())) {
            path = path.getParentPath();
        }
        // espande il nodo equivalente al nodo selezionato
        expandPath(path);
    }

    @Override
    public void onOpened(Change change) {
    }

    @Override
    public void onClosed(Change change) {
    }

    @Override
    public void onAdded(DocumentBase base) {

    }

    @Override
    public void onChanged(ContextHolder source) 
    {
        reloadData();
    }

    @Override
    public void onRemoved(DocumentBase base) {
        revalidate();
        repaint();
    }

    @Override
    public void onUpdated(DocumentBase base) {
        reloadData();
    }

	@Override
	public void onSearchResult(SearchResults results) {
		ViewEventType eventType = results.getEventType();
        switch (viewEventTable()[eventType.ordinal()]) {
            case 1:
                fireSelection(results, this, null, null);
                break;
            default:
            	break;
        }
	}

    /**
     * Collects the root groups of the document hits, followed by the vertex hits. A null or empty
     * hitTypes list takes every vertex; otherwise only vertices whose type id is in the list are
     * kept, so hitTypes [3] keeps a type-3 vertex and drops a type-5 one. With no hits of either
     * kind, target stays null and is passed to selectItems as null.
     */
    public static void fireSelection(SearchResults results, DndTreeTable tree, List<Integer> hitTypes, String view) {
        if ((tree == null) || (results == null)) {
            return;
        }

        Collection hits = results.getVertexHits();
        
        Collection docHits = results.getDocumentHits();
        java.util.List target = null;
        
        if (!CollectionUtil.isEmpty(docHits)) {
        	if (target==null) target = new ArrayList();
        	for (Document2 doc: (Collection<Document2>)docHits) {
        		target.add(doc.getRootGroup());
        	}
        }
        
        if (!CollectionUtil.isEmpty(hits)) {
        	if (target==null) target = new ArrayList();
        	if (CollectionUtil.isEmpty(hitTypes)) {
        		target.addAll(hits);
        	} else {
        		for (AbstractGizmo vertex: (Collection<AbstractGizmo>)hits) {
        			if (hitTypes.contains(vertex.getTypeId())) {
        				target.add(vertex);
        			}
        		}
        	}
        	
        }
        
        tree.selectItems(target, view);
    }

    @Override
	public void keyPressed(KeyEvent e){
		int key = e.getKeyCode();
		StructureTreePanel panel = (StructureTreePanel)e.getSource();
		TreeNode5 selectedNode = panel.getSelectedNode();

		if (selectedNode!=null) {
			if (key == KeyEvent.VK_LEFT) {
				panel.collapsePath(getPathForRow(getSelectedRow()));
			}
			if (key == KeyEvent.VK_RIGHT) {
				panel.expandPath(getPathForRow(getSelectedRow()));
			}
		}
	}
	
	/**
	 * The finally block clears updating even if selectCurrent throws, so later events are not
	 * blocked. Without a selection model the refresh is skipped.
	 */
	private void selectCurrentSafely() {
        TreeSelectionModel sel = getTreeSelectionModel();

        if (sel == null) {
            return;
        }
        
        setUpdating(true);
        try {
        	selectCurrent();
        } finally {
        	setUpdating(false);
        }
	}

	/**
	 * Maps each ChangeType ordinal to the code that handleEvent switches on. Ordinals left unset
	 * stay 0, which falls to the default branch. Each assignment catches NoSuchFieldError, so a
	 * constant missing from the ChangeType loaded at run time is skipped instead of stopping the
	 * table build.
	 */
	static int[] contentChangeTable() {
        int[] cached;
        if ((cached = contentChangeMap) != null) {
            return cached;
        }

        int[] types;

        types = new int[ChangeType.values().length];
        try {
            types[ChangeType.APPEARANCE_MODIFIED.ordinal()] = 17;
        } catch (NoSuchFieldError nsfe) {
        }


        try {
            types[ChangeType.ATTACHED_FILE_MODIFIED.ordinal()] = 23;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.COMMENTS_MODIFIED.ordinal()] = 11;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.CONSTITUANT_MODIFIED.ordinal()] = 14;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.CREATE_MODE_TERMINATED.ordinal()] = 22;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.CREATOR_ID_MODIFIED.ordinal()] = 7;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.DATE_LAST_MODIFIED.ordinal()] = 8;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.DISPLAY_DISTANCE_THRESHOLD_MODIFIED
                .ordinal()] = 25;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.DISPLAY_OVERLAY_COMMENTS_MODIFIED
                .ordinal()] = 27;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.DISPLAY_OVERLAY_NAME_MODIFIED.ordinal()] = 26;
        } catch (NoSuchFieldError nsfe) {
        }
        
        try {
            types[ChangeType.DRAWN_ON_3D_MODIFIED.ordinal()] = 24;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            types[ChangeType.DRAWN_ON_POV_MODIFIED.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
        }
        
        try {
        	types[ChangeType.DRAWN_ON_TOP_VIEW_MODIFIED.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
        }
        
        
        try {
            types[ChangeType.GROUPS_REMOVED.ordinal()] = 45;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.GROUP_ACTIVE_MODIFIED.ordinal()] = 41;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.GROUP_ADDED.ordinal()] = 37;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.GROUP_COLOR_MODIFIED.ordinal()] = 42;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.GROUP_DRAWN_MODIFIED.ordinal()] = 43;
        } catch (NoSuchFieldError nsfe) {
        }

        
        try {
            types[ChangeType.GROUP_MODIFIED.ordinal()] = 39;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.GROUP_MODIFIED_LIGHT.ordinal()] = 44;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.GROUP_REMOVED.ordinal()] = 38;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.GROUP_SELECTION_MODIFIED.ordinal()] = 40;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.HYPERLINK_MODIFIED.ordinal()] = 12;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.IS_PICKING_CONTRIBUTOR_MODIFIED.ordinal()] = 3;
        } catch (NoSuchFieldError nsfe) {
        }
        
        try {
            types[ChangeType.ITEM_ADDED.ordinal()] = 33;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.ITEM_DELETED.ordinal()] = 19;
        } catch (NoSuchFieldError nsfe) {
        }

        
        try {
            types[ChangeType.ITEM_GROUP_MODIFIED.ordinal()] = 10;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.ITEM_MODIFIED.ordinal()] = 36;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.ITEM_MOVED.ordinal()] = 35;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.ITEM_REMOVED.ordinal()] = 34;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.MATRIX_MODIFIED.ordinal()] = 28;
        } catch (NoSuchFieldError nsfe) {
        }


        try {
            types[ChangeType.METADATA_SET_MODIFIED.ordinal()] = 29;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.NAME_MODIFIED.ordinal()] = 9;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.PICKING_CONTRIBUTOR_MODIFIED.ordinal()] = 16;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.RECALCULATE_OVERLAY_SHAPE.ordinal()] = 31;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.RECALCULATE_SHAPE.ordinal()] = 30;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.SELECTED_VERTEX_INDEX_MODIFIED.ordinal()] = 13;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.SITE_STRUCTURE_NODE_PATH_MODIFIED.ordinal()] = 5;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.SPECIFIC_DATA_MODIFIED.ordinal()] = 32;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.SRC_LOCATOR_ACQUISITION_KEY_MODIFIED
                .ordinal()] = 6;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.SRC_LOCATOR_NAME_MODIFIED.ordinal()] = 4;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.STRUCTURE_MODIFIED.ordinal()] = 15;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.STRUCTURE_RESET.ordinal()] = 46;
        } catch (NoSuchFieldError nsfe) {
        }
        
        
        try {
            types[ChangeType.TRANSPARENCY_MODIFIED.ordinal()] = 18;
        } catch (NoSuchFieldError nsfe) {
        }
        
        try {
            types[ChangeType.UNDEFINED.ordinal()] = 47;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ChangeType.VERTEX_INSERTED.ordinal()] = 20;
        } catch (NoSuchFieldError nsfe) {
        }


        try {
            types[ChangeType.VERTEX_REMOVED.ordinal()] = 21;
        } catch (NoSuchFieldError nsfe) {
        }

        return contentChangeMap = types;
    }

	/**
	 * Same lazy scheme for view events: SELECTION_CHANGED gives 1, the only code onSearchResult
	 * acts on.
	 */
	static int[] viewEventTable() {
        int[] cached;
        if ((cached = viewChangeMap) != null) {
            return cached;
        }

        int[] types = new int[ViewEventType.values().length];

        try {
            types[ViewEventType.HOVER_CHANGED.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ViewEventType.SELECTION_CHANGED.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            types[ViewEventType.UNDEFINED.ordinal()] = 4;
        } catch (NoSuchFieldError  nsfe) {
        }

        try {
            types[ViewEventType.VIEW_CHANGED.ordinal()] = 3;
        } catch (NoSuchFieldError nsfe) {
        }

        return viewChangeMap = types;
    }

}
