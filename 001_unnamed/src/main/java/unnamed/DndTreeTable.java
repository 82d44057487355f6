/*
 * Shows a tree table whose rows can be dragged and dropped onto other rows, with renderers, icons,
 * column widths and sorting read from configuration maps. A mouse press records the pressed row in
 * `selectedNode` and `pressedPath`. The drag gesture sends that node's payload, and `drop` runs
 * `handleDrop`'s chain of checks, then `moveNode`, then `selectDropped`. The `updating` flag is
 * set while selection is changed in code, so `reloadData`, `selectItems` and the filter handlers
 * ignore calls in that window. Subclasses supply the refresh task and `prepareChange`, and must
 * override `acceptDropOn`, or every drop is rejected.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableNode;

public abstract class DndTreeTable extends JXTreeTable implements KeyListener, MouseListener, 
        TreeSelectionListener, DragGestureListener, DropTargetListener, DragSourceListener, Autoscroll {
    
    /**
     * Source of the menu root in the config-driven constructor; the class itself reads it nowhere
     * else.
     */
    protected ActionItem context;
    protected SearchFilterPanel treeListener;
    private TreeCellRenderer renderer;
    /**
     * Maps a column index to its cell renderer and keeps the column key as the entry's extra
     * value, which is used in error messages; `configure` rebuilds it on each call.
     */
    private ConfigMap columnRenderers = new ConfigMap();
    /**
     * True while selection is being changed in code; the public reload, select and filter entry
     * points return early while it is set.
     */
    private boolean updating;
    protected TreePath pressedPath;
    /**
     * Set by `mousePressed`, not by tree selection events (`valueChanged` is empty); it is both
     * the drag source node and the `target` passed through the drop chain.
     */
    protected TreeNode5 selectedNode;
    private DragSource dragSource;
    /**
     * Gate checked first in `dragGestureRecognized`; `setDragReady(false)` stops new drags without
     * removing the recognizer.
     */
    private boolean dragReady = true;
    private ConfigMap columnWidths;
    /**
     * Autoscroll reacts within 25 pixels of the top and bottom edges during a drag and not at the
     * sides.
     */
    AutoscrollSupport autoscrollHelper = new AutoscrollSupport(this, new Insets(25, 0, 25, 0));

    /**
     * Builds the model from the context's menu root and the column keys stored for `tabId`, then
     * applies the rest of that tab's settings through `configure`. The model must be installed
     * first, because `configure` resolves column keys through `getDndModel`.
     */
    public DndTreeTable(ActionItem context, ConfigMap config, ConfigMap v, String tabId) {
        setAutoscrolls(false);
        this.context = context;
        TreeNode2 root = context.createMenu(true);
        String[] cols = PanelTabs.loadStringArray(config, tabId);
        boolean sortable = PanelTabs.loadFlag(config, tabId);
        int rowHeight = PanelTabs.loadInt(config, tabId);
        // The text read here is discarded; only the call itself is made.
        PanelTabs.loadText(config, tabId);
        ConfigMap options = ConfigParser.parseOptions(cols);
        ConfigMap cwidth = ConfigParser.parseSettings(cols);
        List<ConfigMap> columns = PanelTabs.loadList(config, tabId);
        ConfigMap overrides = PanelTabs.loadSettings(config, tabId);
        
        FilteredTreeTableModel model = new FilteredTreeTableModel(root, cols);
        model.addTreeModelListener(new TreeModelWatcher());
        setTreeTableModel(model);

        configure(v, sortable, rowHeight, options, cwidth, columns, overrides);
        // Installs a fresh five-slot hooks array only when the diagnostics store returns null.
        if(Diagnostics.readData() == null)
            setHooks(new Diagnostics[5]);
    }

    /**
     * Applies renderers, drag-and-drop wiring, grid look, listeners, sorting, preferred widths and
     * per-column icon renderers, in that order. Any of `options`, `cwidth`, `columns` or
     * `overrides` may be null, and each block that needs one is then skipped. Calling it again
     * adds listeners and a drop target again.
     */
    protected void configure(ConfigMap v, boolean sortable, int rowHeight, ConfigMap options, ConfigMap cwidth,
            List<ConfigMap> columns, ConfigMap overrides) {
        setAutoscrolls(false);

        columnWidths = cwidth;

        renderer = null;
        if(options != null && columns != null) {
            String name = null;
            String rendererType = null;
            // Stops at the first option whose lower-cased value starts with label 13, so `name`
            // ends as that option's key. If none matches, `rendererType` stays null and no tree
            // renderer is built.
            for(int a = 0; a < options.size() && rendererType == null; a++) {
                String key = (String) options.keyAt(a);
                String val = (String) options.get(key);
                name = key;
                if(val.toLowerCase().startsWith(labels[13]))
                    rendererType = val;
            }
            if(name != null && rendererType != null) {
                ConfigMap oValues = new ConfigMap();
                List<String> renderers = new ArrayList<>();
                // Each column config that carries a label 17 map gets an entry in `oValues` under
                // its label 1 name and is listed in `renderers`. Columns without that map are left
                // out of both.
                for(ConfigMap column : columns) {
                    String curCol = (String) column.get(labels[1]);
                    ConfigMap ivalues = (ConfigMap)column.get(labels[17]);
                    if(ivalues != null) {
                        ConfigMap cc = new ConfigMap();
                        for(int a = 0; a < ivalues.size(); a++) {
                            String c = (String) ivalues.keyAt(a);
                            String ik = (String) ivalues.get(c);
                            String icon = null;
                            // Each value in the map is a key into `v`, which gives the icon
                            // resource; with a null `v` every lookup fails and is only logged.
                            if(v!=null)
                                icon = (String) v.get(ik);
                            if(icon==null){
                                try{
                                    Log.Logs.error(new StringBuilder(labels[4])
                                        .append(c).append(labels[22]).append(c).toString());
                                }catch(Exception e){throw e;}
                            }else{
                                // Icons are loaded at size 16, and a missing one is logged and
                                // left out of `cc` rather than stored as null.
                                cc.put(c, IconLoader.loadIcon("", icon, 16));
                            }
                        }
                        oValues.put(curCol, cc);
                        renderers.add(curCol);
                    }
                }
                renderer  = createNodeLoader(oValues, v, rendererType, name, renderers);
            }
        }

        // With no matching option the table keeps its existing tree renderer.
        if(renderer != null)
            setTreeCellRenderer(renderer);
        adjustTableRowHeight(rowHeight);
        addTreeExpansionListener(new TreeExpansionHandler());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //Drag and Drop settings
        dragReady = true;
        setDropMode(DropMode.INSERT_ROWS);

        //General settings
        setShowGrid(true, false);
        setGridColor(Theme.tint(getBackground(), 20));
        setSelectionBackground(Theme.selectionBackground);
        setColumnControlVisible(true);
        // Column packing runs before the configured preferred widths are set below, so those
        // widths are applied on top of the packed sizes.
        packAll();

        //Event handlers
        addTreeSelectionListener(this);
        addMouseListener(this);
        addKeyListener(this);

        //Drag Source
        dragSource = DragSource.getDefaultDragSource();
        DragGestureRecognizer recognizer = dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
        // Clears the bit with value 4 from the gesture recognizer's source actions and leaves the
        // others as they are.
        recognizer.setSourceActions(recognizer.getSourceActions() & ~4);

        //Drop Target
        @SuppressWarnings("unused")
        DropTarget droppableArea = new DropTarget(this, this);

        setSortable(sortable);

        // column widths
        if(cwidth != null)
            for(int a = 0; a < cwidth.size(); a++) {
                String key = (String) cwidth.keyAt(a);
                // Width values must be `Integer`; this cast is outside the try, so any other type
                // ends `configure` with an exception.
                int val = ((Integer) cwidth.get(key)).intValue();
                try{
                    // An unknown key gives index -1 here; the resulting exception is logged and
                    // the loop goes on with the next width.
                    getColumnModel().getColumn(indexOfColumn(key)).setPreferredWidth(val);
                }catch(Exception e){
                    Log.Logs.error(Log.describe(e));
                }
            }

        // per-column icon renderers
        columnRenderers = new ConfigMap();
        if(overrides != null && options != null)
            for(int b = 0; b < options.size(); b++) {
                String key = (String) options.keyAt(b);
                String val = (String) options.get(key);
                try{
                    // Options whose value matches label 21 or label 11, ignoring case, never get a
                    // column renderer.
                    if(!val.equalsIgnoreCase(labels[21]) && !val.equalsIgnoreCase(labels[11])) {
                        ConfigMap conf = (ConfigMap) overrides.get(val);
                        if(conf != null) {
                            String type = (String) conf.get(labels[23]);
                            ConfigMap values = (ConfigMap) conf.get(labels[20]);
                            try{
                                // Only overrides whose label 23 type equals label 9 and that carry
                                // a label 20 map become icon renderers. Unlike the tree renderer,
                                // an icon key that does not resolve stores a null icon, so the
                                // value stays in the map.
                                if(labels[9].equals(type) && values != null) {
                                    ConfigMap namedIcons = new ConfigMap();
                                    for(int a = 0; a < values.size(); a++) {
                                        String ck = (String) values.keyAt(a);
                                        String ik = (String) values.get(ck);
                                        String icon = null;
                                        if(v!=null)
                                            icon = (String) v.get(ik);
                                        ImageIcon ic = null;
                                        try{
                                        if(icon != null)
                                            ic = IconLoader.loadIcon("", icon, 16);
                                        }catch(Exception e){throw e;}

                                        namedIcons.put(ck, ic);
                                    }
                                    IconMap namedColIcons = new IconMap(namedIcons);
                                    // Stored under the column index, which is -1 for an unknown
                                    // key, with the key kept for the log message at installation.
                                    columnRenderers.putWithExtra(indexOfColumn(key), namedColIcons, key);
                                }
                            }catch(Exception e){throw e;}
                        }
                    }
                }catch(Exception e){
                    Log.Logs.error(labels[18]);
                    Log.Logs.error(Log.describe(e));
                }
            }
        setHorizontalScrollEnabled(true);

        // Entry values are cast to `DefaultTableCellRenderer`, so every `IconMap` stored above has
        // to be one, or this cast fails.
        for(Object item : columnRenderers.entries()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
            int ndx = (Integer) entry.getKey();
            DefaultTableCellRenderer rend = (DefaultTableCellRenderer) entry.getValue();
            if(rend != null)
                try{
                    // A stale index such as -1 throws here; the failure is logged with the column
                    // key and the other columns still get their renderers.
                    getColumnModel().getColumn(ndx).setCellRenderer(rend);
                }catch(Exception e){
                    Log.Logs.error(new StringBuilder(labels[7])
                        .append((String) columnRenderers.getExtra(ndx)).toString());
                }
        }
    }

    /**
     * Chooses the tree renderer: label 21, ignoring case, selects the icon-list variant, and any
     * other type the item variant. Both get the same icon maps, column list, key column and the
     * value 500.
     */
    protected ItemTreeCellRenderer createNodeLoader(ConfigMap iconMap, ConfigMap v, String rendererType,
            String nodeKey, List<String> renderers) {
        if(labels[21].equalsIgnoreCase(rendererType)) {
            return new IconListTreeCellRenderer(this, iconMap, renderers,
                nodeKey, 500);
        } else {
            return new ItemTreeCellRenderer(this, iconMap, renderers, nodeKey, 500);
        }
    }

    /**
     * Wires a ready-made model and renderer without reading configuration, so no sorting flag,
     * widths or column renderers are applied. Unlike `configure`, it expands every node before
     * packing the columns.
     */
    public DndTreeTable(FilteredTreeTableModel model, TreeCellRenderer renderer, int rowHeight) {
        super(model);
        setAutoscrolls(false);
        addTreeExpansionListener(new TreeExpansionHandler());

        if(renderer != null)
            setTreeCellRenderer(renderer);
        adjustTableRowHeight(rowHeight);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //Drag and Drop settings
        dragReady = true;
        setDropMode(DropMode.INSERT_ROWS);

        //General settings
        setShowGrid(true, false);
        setGridColor(Theme.tint(getBackground(), 20));
        setSelectionBackground(Theme.selectionBackground);
        expandAll();
        setColumnControlVisible(true);
        packAll();

        //Event handlers
        addTreeSelectionListener(this);
        addMouseListener(this);
        addKeyListener(this);

        //Drag Source
        dragSource = DragSource.getDefaultDragSource();
        DragGestureRecognizer recognizer = dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
        recognizer.setSourceActions(recognizer.getSourceActions() & ~4);

        //Drop Target
        @SuppressWarnings("unused")
        DropTarget droppableArea = new DropTarget(this, this);
        // Writes a five-slot diagnostics array only when hooks are already set.
        if(getHooks() != null)
            Diagnostics.writeData(new String[5]);
    }
    
    /**
     * Config-driven setup for a model built elsewhere; unlike the first constructor, it never
     * touches the diagnostics hooks.
     */
    public DndTreeTable(FilteredTreeTableModel model, ConfigMap v, boolean sortable, int rowHeight, ConfigMap options,
            ConfigMap cwidth, List<ConfigMap> columns, ConfigMap overrides) {
        super(model);
        setAutoscrolls(false);
        configure(v, sortable, rowHeight, options, cwidth, columns, overrides);
    }
    
    /**
     * Installs the model before loading, because `loadData` reads the current model through
     * `getDndModel`. This deprecated overload runs no completion task.
     */
    public void setModelAndLoad(FilteredTreeTableModel model, TreeNode2 root, boolean sortable, boolean collapse) {
        super.setTreeTableModel(model);
        loadData(root, sortable, collapse);
    }
    
    /**
     * Each icon key falls back to its paired default label when `v` lacks it.
     */
    public void loadIcons(ConfigMap v) {
        ImageIcon expandedIcon = IconLoader.loadIcon("", v.getString(labels[5],labels[6]), 16);
        ImageIcon collapsedIcon = IconLoader.loadIcon("", v.getString(labels[19],labels[12]), 16);
        setExpandedIcon(expandedIcon);
        setCollapsedIcon(collapsedIcon);
    }
    
    public boolean isUpdating() {
        return this.updating;
    }
    
    public void setUpdating(boolean value) {
        this.updating = value;
    }
    
    public TreePath getPressedPath() {
        return pressedPath;
    }
    
    public FilteredTreeTableModel getDndModel() {
        return (FilteredTreeTableModel) super.getTreeTableModel();
    }

    public void setTreeListener(SearchFilterPanel obj) {
        treeListener = obj;
    }
    
    /**
     * Forwards to the search panel only when one has been set with `setTreeListener`; otherwise it
     * does nothing.
     */
    public void beginUpdate() {
        if(treeListener != null)
            treeListener.enableEditing();
    }
    
    public void endUpdate() {
        if(treeListener != null)
            treeListener.disableEditing();
    }

    public TreeNode5 getSelectedNode() {
        return selectedNode;
    }
    
    /**
     * Adds the node's path to the current tree selection instead of replacing it, and does so with
     * `updating` set, so selection-driven handlers skip the change.
     */
    public void selectNode(TreeNode5 node) {
        this.setUpdating(true);
        FilteredTreeTableModel model = getDndModel();
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        TreeTableNode[] path = model.getPathToRoot(node);
        final TreePath tp = new TreePath(path);
        selectionModel.addSelectionPath(tp);
        this.setUpdating(false);
    }

    /**
     * Linear search over the model's column keys. For duplicate keys the first index wins, and an
     * unknown key gives -1, which callers pass on to the column model.
     */
    public int indexOfColumn(String col) {
        String[] columns = getDndModel().getColumnKeys();
        for(int a = 0; a < columns.length; a++) {
            if(columns[a].equals(col))
                return a;
        }
        return -1;
    }

    @Override
    public Object getValueAt(int rowIndex, int colIndex) {
        try {
            // Cells show values only when there is no current context or the current one is
            // active; otherwise the table renders null.
            if(AppContext3.currentContext() == null || AppContext3.currentContext().isActive())
                return super.getValueAt(rowIndex, colIndex);
        }catch(IllegalArgumentException e){
            // Bad indices still fail as usual, while any other error is logged and the cell shows
            // null.
            throw e;
        }catch(Exception e){
            Log.Logs.error(Log.describe(e));
        }
        return null;
    }
    
    /**
     * Ignored while `updating` is set. It rebuilds from the model's own display tree, packs and
     * collapses, and then runs the subclass refresh task; load failures are only logged at debug
     * level.
     */
    public void reloadData() {
        if(isUpdating())
            return;
        TreeNode2 root = loadRootData();
        try{
            loadData(root, true, true, createRefreshTask());
        }catch(Exception e){
            Log.Logs.debug(Log.describe(e));
        }
    }

    protected abstract Runnable createRefreshTask();

    protected TreeNode2 loadRootData() {
        FilteredTreeTableModel model = getDndModel();
        return model.getDisplayTree();
    }
    
    @Deprecated
    public void loadData(TreeNode2 root, boolean packColumns, boolean collapse) {
        loadData(root, packColumns, collapse, null);
    }

    /**
     * Prunes the given root, then asks the model to refresh with this table as the view. The
     * model's current filter is passed only while the model reports it is loading; otherwise a
     * null filter is passed.
     */
    public void loadData(TreeNode2 root, boolean packColumns, boolean collapse, Runnable doneTask) {
        FilteredTreeTableModel 		model;
        model = getDndModel();	
        FilterNode2 				policy;
        model.pruneTree(root);

        policy = null;
        if(model.isLoading())
            policy = model.getFilter();
        model.refreshWithCallback(policy, this, packColumns, collapse, doneTask);
    }

    public ConfigMap getColumnRenderers() {
        return columnRenderers;
    }

    public ConfigMap getColumnWidths() {
        return columnWidths;
    }

    public void setDragReady(boolean flag) {
        dragReady = flag;
    }

    @Override
    public void setColumnModel(TableColumnModel newModel) {
        super.setColumnModel(newModel);
    }

    //Drag Source	

    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    @Override
    public void dragExit(DragSourceEvent dse) {
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    //Drop target

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    /**
     * The drop target is always the node recorded by the last mouse press. When a check fails,
     * `handleDrop` has already rejected the drop, so no second rejection is needed. Any exception
     * rejects the drop and is logged.
     */
    @Override
    public void drop(DropTargetDropEvent event) {
        try {
            TreeNode5 target = getSelectedNode();
            if(!handleDrop(event, target))
                return;

            selectDropped(event, target);
        } catch(Exception e) {
            event.rejectDrop();
            Log.Logs.error(Log.describe(e));
        }
    }

    /**
     * The checks run from cheapest to most specific: flavor, path relation, payload state, target
     * resolution, then the subclass decision. Each shown check rejects the event before it returns
     * false, and only a full pass moves the node.
     */
    protected boolean handleDrop(DropTargetDropEvent event, TreeNode5 target)
            throws UnsupportedFlavorException, IOException {
        if(!checkFlavor(event))
            return false;
        Point loc = event.getLocation();
        // A point below the last row gives a null path, and `describeDropRelation` turns that into
        // a rejection.
        TreePath dropTargetPath = getPathForLocation(loc.x, loc.y);
        if(!validateDropPath(event, dropTargetPath))
            return false;
        if(!checkTransferData(event))
            return false;
        // May move up from the row under the cursor to its parent.
        TreePath path = findDropTarget(event, dropTargetPath);
        if(path == null)
            return false;

        if(!acceptDropOn(event, path, target))
            return false;

        moveNode(event, path, target);
        return true;
    }

    /**
     * The default rejects every drop, so the move only happens in subclasses that override this.
     */
    protected boolean acceptDropOn(DropTargetDropEvent event, TreePath path, TreeNode5 target) {
        event.rejectDrop();
        return false;
    }

    protected boolean checkFlavor(DropTargetDropEvent event) {
        Transferable tr = event.getTransferable();
        //Flavor's not supported
        if(!tr.isDataFlavorSupported(TransferableNode.flavor)) {
            event.rejectDrop();
            return false;
        }
        return true;
    }

    /**
     * Any non-null relation label counts as a reason to reject; null means the drop is allowed.
     */
    protected boolean validateDropPath(DropTargetDropEvent event, TreePath path) {
        String rel = describeDropRelation(path, pressedPath);
        if(rel != null) {
            event.rejectDrop();
            return false;
        }
        return true;
    }

    /**
     * Reads the transferred payload a first time only to check it is enabled; `moveNode` reads it
     * again.
     */
    protected boolean checkTransferData(DropTargetDropEvent event) throws UnsupportedFlavorException, IOException {
        Transferable tr = event.getTransferable();
        TransferableNode node = (TransferableNode) tr.getTransferData(TransferableNode.flavor);
        if(!node.isEnabled()) {
            event.rejectDrop();
            return false;
        }
        return true;
    }

    /**
     * Tries the row under the cursor first, then its parent, and accepts the first whose payload
     * `includes` the dragged one. An overlap that is not inclusion on the row itself rejects at
     * once without trying the parent. For example, dropping onto a leaf inside an accepting folder
     * resolves to that folder.
     */
    protected TreePath findDropTarget(DropTargetDropEvent event, TreePath path) {
        TransferableNode sn = getSelectedNode().getUserObject();
        TreeNode5 node = (TreeNode5) path.getLastPathComponent();
        TransferableNode tn = node.getUserObject();
        if(tn == null) {
            Log.Logs.debug(labels[16]);
            event.rejectDrop();
            return null;
        }
        if(tn.includes(sn))
            return path;

        if(tn.intersects(sn)) {
            event.rejectDrop();
            return null;
        }

        path = path.getParentPath();
        node = (TreeNode5) path.getLastPathComponent();
        tn = node.getUserObject();
        if(tn.includes(sn))
            return path;

        // Neither the row nor its parent accepts the payload.
        event.rejectDrop();
        return null;
    }

    /**
     * Updates the shared display tree first and the tree-table model second, so both reflect the
     * move. `target` is the dragged node from the mouse press, and `path` ends at the accepting
     * node.
     */
    protected void moveNode(DropTargetDropEvent event, TreePath path, TreeNode5 target)
            throws UnsupportedFlavorException, IOException {
        Transferable tr = event.getTransferable();
        TransferableNode cn = (TransferableNode) tr.getTransferData(TransferableNode.flavor);
        TreeNode5 tn = (TreeNode5) path.getLastPathComponent();
        TransferableNode tcn = tn.getUserObject();
        FilteredTreeTableModel model = getDndModel();
        TreeNode2 nt;
        TransferableNode tan;

        //Update data in common model
        tan = target.getUserObject();
        // The new owner is found from the accepting node's level; the old container is found from
        // the dragged payload's level.
        nt = model.getDisplayTree().findOwner(tcn.getLevel());
        model.getDisplayTree().findContaining(tan.getLevel()).removeItem(tan);
        nt.addItem(tan);

        //Update data in model for the tree
        model.removeNodeFromParent(target);
        // A new node wrapping the transferred payload becomes the first child of the accepting
        // node.
        model.insertNodeInto(new TreeNode5(cn, model.getColumnKeys()), tn, 0);
    }

    /**
     * Finds the moved payload's node again after the model change, expands its new parent so it is
     * visible, and adds it to the selection. `dropComplete(true)` is reached only on this success
     * path.
     */
    protected void selectDropped(DropTargetDropEvent event, TreeNode5 target) {
        TreeTableNode[] npath2;
        TransferableNode dnd = target.getUserObject();
        FilteredTreeTableModel model = getDndModel();
        TreeNode5 targetNode = model.findNode(dnd.getLevel(), null);
        TreeTableNode[] npath = model.getPathToRoot(targetNode);
        final TreePath tp = new TreePath(npath);
        TreeNode5 parentNode = (TreeNode5)targetNode.getParent();
        if( parentNode != null){
            npath2 = model.getPathToRoot(parentNode);
            final TreePath tp2 = new TreePath(npath2);
            expandPath(tp2);
        }
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.addSelectionPath(tp);

        event.getDropTargetContext().dropComplete(true);
    }

    /**
     * Dragging needs both a pressed node and an enabled payload.
     */
    public boolean canDragSelected() {
        TreeNode5 node = getSelectedNode();
        if(node == null)
            return false;
        return node.getPayload().isEnabled();
    }

    /**
     * Drags start only when `dragReady` is set and the pressed node can be dragged. The node's
     * user object is cast to `Transferable` and becomes the drag data.
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent event) {
        if(!dragReady)
            return;

        if(!canDragSelected())
            return;

        Transferable cn = (Transferable) getSelectedNode().getUserObject();
        // Shows the copy-drop cursor for a move action and the copy-no-drop cursor for any other
        // action.
        Cursor cursor = DragSource.DefaultCopyNoDrop;
        int action = event.getDragAction();
        if(action == DnDConstants.ACTION_MOVE)
            cursor = DragSource.DefaultCopyDrop;
        dragSource.startDrag(event, cursor, cn, this);
    }

    //TreeSelectionListener

    @Override
    public void valueChanged(TreeSelectionEvent tse) {
    }
    
    /**
     * Returns null when a drop is allowed, or a label naming why it is not. The order matters: no
     * target, then no start, then the same row, then a target inside the dragged subtree
     * (`isDescendant` also holds for equal paths), then the dragged row's own parent.
     */
    public String describeDropRelation(TreePath targetPath, TreePath startPath) {
        if(targetPath == null)
            return labels[10];
        if(startPath == null)
            return labels[2];
        if(targetPath == null)
            return labels[14];

        boolean isSame = targetPath.equals(startPath);
        if(isSame)
            return labels[0];
        boolean contains = startPath.isDescendant(targetPath);
        if(contains)
            return labels[3];

        TreePath parent = startPath.getParentPath();
        if(parent.equals(targetPath)) {
            return labels[15];
        }
        return null;
    }

    //MouseListener

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Records the pressed row before anything else, because dragging and drop validation read
     * `selectedNode` and `pressedPath` later. A press outside any row keeps the previous values.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        MouseTarget target = null;
        TreePath path = getPathForLocation(event.getX(), event.getY());
        if(path == null)
            return;

        selectedNode = (TreeNode5) path.getLastPathComponent();
        pressedPath = path;
        TransferableNode dnd = selectedNode.getUserObject();
        
        // A multi-click on a row whose level provides actions passes a `MouseTarget` to the
        // provider. This runs for any mouse button, before the right-button check.
        if(event.getClickCount() > 1 && dnd != null) {
            TreeItem level = dnd.getLevel();
            if(level instanceof ActionProvider){
                ActionProvider ho = (ActionProvider)level;
                target = new MouseTarget(ho, event, this);
                ((ActionProvider)dnd.getLevel()).handle(target);
            }
        }

        // Only right presses on rows with a payload go on to select the row and pass the raw event
        // to the provider.
        if(!SwingUtilities.isRightMouseButton(event) || dnd == null) {
            return;
        }

        selectNode(selectedNode);
        // Also moves the table's row and column selection to the clicked cell so the table matches
        // the tree selection.
        this.changeSelection(this.rowAtPoint(event.getPoint()), this.columnAtPoint(event.getPoint()), false, false);

        TreeItem level = dnd.getLevel();
        if(level instanceof ActionProvider){
            final ActionProvider ho = (ActionProvider)level;
            ho.handle(event);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    // KeyListener

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Scrolls the viewport so the cell ends up near the centre of the view. It does nothing when
     * the table is not directly inside a viewport.
     */
    public void scrollCellToVisible2(int rowIndex, int columnIndex) {
        if(!(getParent() instanceof JViewport))
            return;

        JViewport viewport = (JViewport) getParent();
        // This rectangle is relative to the table where the
        // northwest corner of cell (0,0) is always (0,0).
        Rectangle rect = getCellRect(rowIndex, columnIndex, true);
    
        // The location of the view relative to the table
        Rectangle viewRect = viewport.getViewRect();
    
        // Translate the cell location so that it is relative
        // to the view, assuming the northwest corner of the
        // view is (0,0).
        rect.setLocation(rect.x - viewRect.x, rect.y - viewRect.y);
    
        // Calculate location of rect if it were at the center of view
        int centerX = (viewRect.width - rect.width) / 2;
        // The offset needed to centre the cell on each axis. Example: a 400x300 view at y=500 and
        // a 100x20 cell at table y=800, x=0 give a relative y of 300, centerX=150 and centerY=140.
        int centerY = (viewRect.height - rect.height) / 2;
    
        // Fake the location of the cell so that scrollRectToVisible
        // will move the cell to the center
        if(rect.x < centerX) {
            // The cell lies left of centre, so the rectangle is pushed left to scroll the other
            // way; in the example x becomes -150, and this is clamped at the view's left edge.
            centerX = -centerX;
        } 
        if(rect.y < centerY) {
            centerY = -centerY;
        }
        // In the example y becomes 440 with height 20, so the viewport scrolls down 160 and the
        // cell ends up at 140, the vertical centre.
        rect.translate(centerX, centerY);
    
        // Scroll the area into view.
        viewport.scrollRectToVisible(rect);
    }

    /**
     * Centres the selected cell; with no selection the row and column are -1.
     */
    public void scrollToSelection() {
        int row = getSelectedRow();
        int col = getSelectedColumn();
        scrollCellToVisible2(row, col);
    }

    @Override
    public Insets getAutoscrollInsets() {
        return autoscrollHelper.getAutoscrollInsets();
    }

    @Override
    public void autoscroll(Point pt) {
        autoscrollHelper.autoscroll(pt);
    }

    /**
     * The parent shows a wait cursor while the table is disabled and the default cursor when it is
     * enabled again. The table must already have a parent.
     */
    @Override
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        Cursor cur;
        if(!flag) {
            cur = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        } else {
            cur = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        }
        getParent().setCursor(cur);
    }

    @Override
    public void changeSelection(final int rowIndex, final int columnIndex, final boolean toggle, final boolean extend) {
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
    }

    @Override
    public void scrollRectToVisible(Rectangle aRect) {
        super.scrollRectToVisible(aRect);
    }

    /**
     * Called by `handleSelect` and `handleReset` before the model refreshes.
     */
    protected abstract void prepareChange();

    /**
     * Replaces the tree selection with the nodes for `items`; a null or empty list just clears it.
     * With `attr`, each item is matched by the value resolved for that attribute; without it, by
     * the item itself. Items with no value, node or path are skipped.
     */
    public void selectItems(List<TreeItem> items, String attr) {
        if(isUpdating())
            return;
        
        TreeSelectionModel model = this.getTreeSelectionModel();
        if(model == null)
            return;
        
        model.clearSelection();
        if(CollectionUtil.isEmpty(items))
            return;
        
        FilteredTreeTableModel treeModel = getDndModel();
        TreeItem item;
        TreeNode5 node;
        TreeTableNode[] npath;
        TreePath tPath;
        // Set after the early returns, so the per-item selection changes are made while handlers
        // see `updating`.
        setUpdating(true);
        for(TreeItem item1: items){
            item = item1;
            node = null;
            if(attr != null){
                Object id = ComponentFactory.resolve(attr, item);
                if(id == null)
                    continue;
                node = treeModel.findNodeByValue(attr, id, null);
            }else
                node = treeModel.findNode(item, null);
            if(node == null)
                continue;
            npath = treeModel.getPathToRoot(node);
            if(npath == null)
                continue;
            tPath = new TreePath(npath);
            model.addSelectionPath(tPath);
        }
        setUpdating(false);
    }

        
    /**
     * Ignored while `updating` is set. Without a label 8 policy in the filter, the view is
     * refreshed as it is. With one, the subclass prepares first and the model refreshes under that
     * policy.
     */
    public void handleSelect(FilterEvent event) {
        if(isUpdating())
            return;

        final FilteredTreeTableModel model;
        FilterNode2 filter = event.getSource();
        FilterNode2 policy = filter.get(labels[8]);
        model = getDndModel();
        if(policy == null) {
            model.refreshView(this, true);
        } else {
            prepareChange();
            model.refresh(policy, this, true, true);
        }
    }

    /**
     * Ignored while `updating` is set; otherwise prepares and refreshes the view with no filter.
     */
    public void handleReset(FilterEvent event) {
        if(isUpdating())
            return;

        final FilteredTreeTableModel model;
        model = getDndModel();
        prepareChange();
        model.refreshView(this, true);
    }

    private static Diagnostics[] hooks;
    /**
     * Filled once by the static block below and read by index in the rest of the class.
     */
    private static final String[] labels;

    // decodes the label table from two packed blocks
    static {
        // Two blocks are read into a single 24-slot table. In each block a character gives the
        // length of the chunk that follows, and the first chunk's length comes from a character
        // literal. Each chunk is decoded with its block's salt.
        String[] decoded = new String[24];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '$';
        int pos = -1;
        // Runs during class initialisation, before any constructor can read the hooks.
        setHooks(null);
        int salt = 29;
        boolean secondBlock = false;
        while(true) {
            // Moves past the length character; on the first pass this goes from -1 to 0.
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            decoded[count++] = decodeLabel(chunk, salt);
            // Moves past the chunk, and if data remains, reads the next chunk's length from the
            // character there.
            if((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if(secondBlock)
                break;
            // After the first block, switches to the second block's data, its first length and its
            // salt; the loop ends after that block.
            data = "";
            dataLength = data.length();
            chunkLength = '"';
            pos = -1;
            salt = 48;
            secondBlock = true;
        }
        labels = decoded;
    }

    public static Diagnostics[] getHooks(){
        return hooks;
    }

    public static void setHooks(Diagnostics[] hooks){
        DndTreeTable.hooks = hooks;
    }

    /**
     * Each character is XORed with the salt XORed with a key that cycles through seven values by
     * position. The result is interned, so equal labels share one instance.
     */
    private static String decodeLabel(String chunk, int salt) {
        char[] c = chunk.toCharArray();
        int index = 0;
        do {
            int key;
            switch(index % 7) {
                case 0: key = 12; break;
                case 1: key = 6; break;
                case 2: key = 25; break;
                case 3: key = 94; break;
                case 4: key = 79; break;
                case 5: key = 100; break;
                default: key = 94; break;
            }
            c[index] = (char) (c[index] ^ (salt ^ key));
            index++;
        } while(index < c.length);
        return new String(c).intern();
    }

	// index of the column whose cells are matched/highlighted: by default the tree (name) column
	public int getColumnIndex() {
		return getHierarchicalColumn();
	}
}
