/*
 * Adapts a TreeNode3 hierarchy into a SwingX tree-table model of EntryNode rows and keeps the
 * table's expansion state, column widths and cell renderers in step when the data is reloaded.
 * Loads start through loadInternal, which hands sourceNode to a LoadTask and then runs
 * refreshView, while refresh schedules a delayed rebuildTable through PickDispatcher; both paths
 * end by posting width, renderer, callback and cursor updates to the Swing event thread. The
 * shared version counter lets a newer refresh make older scheduled or running rebuilds return
 * early. Expanded and collapsed nodes are remembered as ExpandableNode keys and mapped back to
 * EntryNode rows with findNode after each rebuild.
 */
package unnamed;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.table.TableColumnExt;
import org.jdesktop.swingx.table.TableColumnModelExt;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.TreeTableNode;

public class TreeModelView extends DefaultTreeTableModel {
    private final static boolean enabled = true;
    /**
     * Row threshold for EXPAND_ALL: at or above it on the source tree the full expandAll is
     * skipped, and if the filtered tree also reaches it the expansion is restored from expandPaths
     * instead.
     */
    private final static int MAX_ROWS = 20000;
    /**
     * Used by applyColumnWidths when no widths were captured: the first column gets 250 and every
     * later visible column the 75 fallback.
     */
    private final static int[] defaultWidths = new int[] {250};
    /**
     * Bumped by each accepted refresh call; rebuildTable and the scheduled task compare a captured
     * value against it and stop once a newer request has bumped it.
     */
    AtomicInteger version = new AtomicInteger(0);
    /**
     * True while the last load was started with a non-null filter predicate.
     */
    private boolean loading = false;
    private String[] columnNames;
    private String[] columnKeys;
    /**
     * Copy of the tree most recently passed to rebuildTable; its cached count decides row-by-row
     * expansion and dump prints it.
     */
    private TreeNode3 filterModel;
    TreeNode3 sourceNode;
    /**
     * CopyOnWriteArrayList lets rebuildTable and updateFrom iterate these lists while other code
     * adds or removes keys; each iteration sees a snapshot.
     */
    private List<ExpandableNode> expandPaths = new CopyOnWriteArrayList<>();
    private List<ExpandableNode> collapsePaths = new CopyOnWriteArrayList<>();
    /**
     * Preferred widths captured by rebuildTable and consumed once by refreshView, which resets the
     * field to null.
     */
    private int[] columnWidths;
    private Predicate<ExpandableNode> reference = null;
    /**
     * Future of the latest loadInternal chain; a new load cancels it when it is not yet done.
     */
    private CompletableFuture<Void> pending;
    private Runnable onComplete;

    public String[] getColumnNames() {
        return columnNames;
    }

    public String[] getColumnKeys() {
        return columnKeys;
    }

    public Predicate<ExpandableNode> getReference() {
        return reference;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Returns true when an async table rebuild is currently in progress. */
    public boolean isRefreshing() {
        return pending != null && !pending.isDone();
    }

    public TreeNode3 getFilterModel() {
        return filterModel;
    }

    public List<ExpandableNode> getExpandPaths() {
        return expandPaths;
    }

    private TreeNode3 getSourceNode() { return sourceNode; }

    /**
     * Column specs are parsed by TextParser: the value part becomes columnKeys, used to build
     * every EntryNode, and the entry part becomes the superclass identifiers and columnNames. Both
     * filterModel and sourceNode start as clones of tree rather than tree itself.
     */
    public TreeModelView(TreeNode3 tree, String[] colNames) {
        super(
              tree.toTree(TextParser.parseValueArray(colNames))
              , TextParser.parseEntries(colNames));
        columnKeys = TextParser.parseValueArray(colNames);
        columnNames = TextParser.parseEntryArray(colNames);
        filterModel = tree.clone();
        sourceNode = tree.clone();
    }

    /**
     * colNames builds the rows and is stored as columnKeys, while colKeys becomes the superclass
     * identifiers and is returned by getColumnNames.
     */
    public TreeModelView(TreeNode3 tree, List<String> colKeys, List<String> colNames) {
        super(
              buildRoot(tree, colNames)
              , colKeys);
        columnKeys = colNames.toArray(new String[colNames.size()]);
        columnNames = colKeys.toArray(new String[colKeys.size()]);
        filterModel = tree.clone();
        sourceNode = tree.clone();
    }

    /**
     * Unlike the other constructors, the given trees are stored as they are, not cloned, so
     * changes made through updateFrom reach the caller's sourceTree object.
     */
    public TreeModelView(TreeNode3 sourceTree, TreeNode3 filterTree, List<String> colKeys, List<String> colNames) {
        super(buildRoot(filterTree, colNames), colKeys);
        this.columnKeys  = colNames.toArray(new String[colNames.size()]);
        this.columnNames = colKeys.toArray(new String[colKeys.size()]);
        this.filterModel = filterTree;
        this.sourceNode = sourceTree;
    }

    private static EntryNode buildRoot(TreeNode3 tree, List<String> colNames) {
        return tree.toTree(colNames.toArray(new String[colNames.size()]));
    }

    /**
     * A key already present by equals is not added again.
     */
    public void addExpandPath(ExpandableNode expandPath) {
        if (!expandPaths.contains(expandPath)) {
            expandPaths.add(expandPath);
        }
    }

    public void removeExpandPath(ExpandableNode expandPath) {
        if (expandPaths.contains(expandPath)) {
            expandPaths.remove(expandPath);
        }
    }

    /**
     * Same duplicate rule as addExpandPath; rebuildTable's APPLY_REFERENCE mode reads this list.
     */
    public void addCollapsePath(ExpandableNode collapsePath) {
        if (!collapsePaths.contains(collapsePath)) {
            collapsePaths.add(collapsePath);
        }
    }

    public void removeCollapsePath(ExpandableNode collapsePath) {
        if (collapsePaths.contains(collapsePath)) {
            collapsePaths.remove(collapsePath);
        }
    }

    /**
     * Synchronizes the internal source node with the items and children of the given tree.
     */
    public void updateFrom(TreeNode3 source) {
        // The contents are replaced in place rather than assigning a new object, so anything
        // holding sourceNode sees the new items and children.
        sourceNode.clearItems();
        sourceNode.clearChildren();
        if (source.getItems() != null) source.getItems().forEach(sourceNode::addItem);
        if (source.getChildren() != null) source.getChildren().forEach(sourceNode::addChild);
        // Clean up collapsePaths entries whose targets no longer exist in the updated source.
        if (!collapsePaths.isEmpty()) {
            // Keys are matched against the new source with findNodeByKey; expandPaths is not
            // pruned here.
            List<ExpandableNode> stale = new ArrayList<>();
            for (ExpandableNode expandableNode : collapsePaths) {
                TreeNode3 found = source.findNodeByKey(expandableNode);
                if (found == null) stale.add(expandableNode);
            }
            for (ExpandableNode expandableNode : stale) collapsePaths.remove(expandableNode);
        }
        sourceNode.getNodeCount();
    }

    /**
     * Depth-first preorder search: the start entry is tested before its children, children are
     * visited in order, and the first hit wins. A null key matches the first entry whose data
     * carries no node.
     */
    public EntryNode findNode(ExpandableNode node, EntryNode parentNode) {
        EntryNode startNode = (null == parentNode) ? (EntryNode) getRoot() : parentNode;
        var startData = startNode.getData();
        var startX = startData.getNode();

        if (node == null && startX == null) {
            return startNode;
        }

        if (node != null && startX != null && startX.equals(node)) {
            return startNode;
        }

        for (Enumeration e = startNode.children(); e.hasMoreElements(); ) {
            EntryNode n = findNode(node, (EntryNode) e.nextElement());
            if (n != null) {
                return n;
            }
        }
        return null;
    }

    /**
     * The entry under parentNode (the root when null) whose node stands for item: a node equal to it, as the node
     * wrapping an item is equal to that item. Null when there is none.
     */
    public EntryNode findNode(Object item, EntryNode parentNode) {
        EntryNode startNode = (null == parentNode) ? (EntryNode) getRoot() : parentNode;
        var startData = startNode.getData();
        var startX = startData == null ? null : startData.getNode();
        if (item == null ? startX == null : startX != null && startX.equals(item)) {
            return startNode;
        }
        for (Enumeration e = startNode.children(); e.hasMoreElements(); ) {
            EntryNode n = findNode(item, (EntryNode) e.nextElement());
            if (n != null) {
                return n;
            }
        }
        return null;
    }

    /**
     * Uses the same start rule as findNode and returns the parent of the entry it locates.
     */
    public EntryNode findParentOf(ExpandableNode node, EntryNode parentNode) {
        return (EntryNode) findNode(node, parentNode).getParent();
    }

    /**
     * Searches depth-first like findNode but compares the colId column value of each entry. A
     * match is by equals or identity; entries without data, whose value is null, or whose lookup
     * throws (the exception is logged) never match, so a null object is never found.
     */
    public EntryNode findNodeByValue(String colId, Object object, EntryNode parentNode) {
        EntryNode startNode = (null == parentNode) ? (EntryNode) getRoot() : parentNode;
        var startX = startNode.getData();
        if (startX != null) {
            Object value = null;
            try {
                value = startX.getNodeData(colId);
            }
            catch (Exception r) {
                LogUtil.logger.error(r);
            }

            if (value != null && (value.equals(object) || value == object)) {
                return startNode;
            }
        }

        for (Enumeration e = startNode.children(); e.hasMoreElements(); ) {

            EntryNode n = findNodeByValue(colId, object, (EntryNode) e.nextElement());
            if (n != null) {
                return n;
            }
        }
        return null;
    }

    /**
     * Builds one EntryNode for tree's element at insertIndex under parentNode, then fills it:
     * items take indices 0..k-1 and child subtrees follow from k, each inserted recursively. For
     * example 2 items and 1 child put the items at 0 and 1 and the child's subtree at 2.
     * insertNodeInto fires the model's insertion events for each node as it is added.
     */
    public void insertNodes(TreeNode3 tree, EntryNode parentNode, int insertIndex) {
        NodeTransferable parentData = tree.getElement();
        List<NodeTransferable> subItems = tree.getItems();
        List<TreeNode3> subTree = tree.getChildren();

        EntryNode entryNode = new EntryNode(parentData, getColumnKeys());

        insertNodeInto(entryNode, parentNode, insertIndex);
        // From here on parentNode is the newly created entry, so items and subtrees nest under it.
        parentNode = entryNode;

        int itemIndex = 0;
        if (subItems != null) {
            for (NodeTransferable tr : subItems) {
                EntryNode subNode = new EntryNode(tr, getColumnKeys());
                insertNodeInto(subNode, parentNode, itemIndex);
                itemIndex++;
            }
            ;
        }
        if (subTree != null) {
            for (TreeNode3 n3 : subTree) {
                insertNodes(n3, parentNode, itemIndex);
                itemIndex++;
            }
            ;
        }
    }

    /**
     * Replaces the entry for tree's element with a freshly built subtree from tree.toTree, placed
     * as the first child of the old parent, so the node also moves to position 0.
     */
    public void relocateNode(TreeNode3 tree) {
        LogUtil.logger.debug(logMessages[3]);
        EntryNode node = findNode(tree.getElement().getNode(), null);
        EntryNode parentOfNode = (EntryNode) node.getParent();
        removeNodeFromParent(node);
        insertNodeInto(tree.toTree(getColumnKeys()), parentOfNode, 0);
    }


    /**
     * Rebuilds the table model tree from the given {@link TreeNode3}, reapplies the cell
     * renderers and restores the expansion state according to {@code mode}.
     *
     * @param tree       data source, root of tree
     * @param mode       APPLY_REFERENCE, APPLY_CURRENT, EXPAND_ALL or COLLAPSE_ALL
     * @param pu         tree-table component instance
     * @param reexpand   when true and the tree was neither fully expanded nor collapsed,
     *                   expand each top-level node after the rebuild
     */
    public synchronized void rebuildTable(TreeNode3 tree, ApplyMode mode, DraggableTreeTable pu, boolean reexpand) {
        long start = System.currentTimeMillis();
        var elapsed = new LinkedList<String>();
        var marks = new LinkedList<Long>();

        // The old root's user object is carried over to the new root below.
        EntryNode oldRoot = (EntryNode) getRoot();
        // Captured before any work so a refresh that bumps version during the rebuild makes this
        // call return before expansion is restored.
        int taskVersion = version.get();

        if (null == tree) {
            return;
        }

        // Current preferred widths are stored in columnWidths for refreshView to reapply after the
        // model swap.
        int[] widths = new int[pu.getColumns().size()];
        int index = 0;
        for (var col : pu.getColumns()) {
            widths[index++] = col.getPreferredWidth();
        }

        // Keep the first column at least 160 pixels wide.
        if (widths[0] < 160) widths[0] = 160;

        columnWidths = widths;

        // A brand-new EntryNode tree replaces the model root; setRoot notifies the table of the
        // structural change.
        EntryNode newRoot = tree.toTree(columnKeys);
        newRoot.setUserObject(oldRoot.getUserObject());
        setRoot(newRoot);

        // Reapply cell renderers after setRoot.
        applyCellRenderers(pu);

        // set when the whole tree was expanded or collapsed
        boolean isExpandAll = false;
        // filterModel gets its own clone; getNodeCount is called on it before the EXPAND_ALL
        // branch reads getCachedCount.
        filterModel = tree.clone();
        filterModel.getNodeCount();
        ArrayList<EntryNode> expandPathSet = null;

        switch (mode) {
            // Maps each stored collapse key to its entry in the new tree; keys no longer present
            // are skipped, and expandPathSet stays null when none match.
            case APPLY_REFERENCE: {
                for (var path : collapsePaths) {
                    Object searchNode = path;
                    EntryNode node = findNode((ExpandableNode) searchNode, null);
                    if (node != null) {
                        if (expandPathSet == null) {
                            expandPathSet = new ArrayList<>();
                        }
                        expandPathSet.add(node);
                    }
                }
                break;
            }
            // Example with MAX_ROWS 20000: a 25000-node source and a 3000-node filtered tree
            // expand rows 0 to 2999 one at a time; a 25000-node filtered tree has no break and
            // continues into APPLY_CURRENT.
            case EXPAND_ALL: {
                // expandAll() only when the source tree has fewer than MAX_ROWS nodes; otherwise
                // expand row by row when the filtered tree is small enough, else restore the
                // expanded paths as for APPLY_CURRENT.
                if (null != sourceNode && sourceNode.getCachedCount() < MAX_ROWS) {
                    pu.expandAll();
                    isExpandAll = true;
                    break;
                } else {
                    if (filterModel.getCachedCount() < MAX_ROWS) {
                        int rc = filterModel.getCachedCount();
                        for (int i = 0; i < rc; i++) {
                            pu.expandRow(i);
                        }
                        break;
                    }
                }
            }
            case APPLY_CURRENT: {
                for (var path : expandPaths) {
                    EntryNode node = findNode(path, null);
                    if (node != null) {
                        if (expandPathSet == null) {
                            expandPathSet = new ArrayList<>();
                        }
                        expandPathSet.add(node);
                    }
                }
                break;
            }
            // COLLAPSE_ALL and any other mode collapse everything; isExpandAll then marks the
            // state as final so no paths are restored.
            default: {
                pu.collapseAll();
                isExpandAll = true;
                break;
            }
        }

        // A newer refresh arrived during the switch; the expansion is left to that run.
        if (taskVersion != version.get()) {
            return;
        }

        // The whole tree is collapsed before the selected entries are expanded, so rows opened in
        // the old tree do not stay open; a failure while expanding is only logged.
        if (!isExpandAll && taskVersion == version.get()) {
            if (expandPathSet != null) {
                pu.collapseAll();
                try {
                    expandNodes(expandPathSet, pu);
                } catch (Exception ex) {
                    LogUtil.logger.error (logMessages[6]);
                }
            }

            // reexpand opens every top-level node; a false result means a newer refresh took over
            // mid-way, so the timing output is skipped too.
            if (reexpand && !expandAllPaths(pu, taskVersion)) {
                return;
            }
        }

        // Each entry pairs a label in elapsed with a time in marks at the same index; each logged
        // step shows its delta from the previous mark and its total from start.
        if (!elapsed.isEmpty ()) {
            long prev = start;
            for (int ex = 0; ex < elapsed.size(); ex++) {
                String item = elapsed.get(ex);
                long atTime = marks.get(ex);
                LogUtil.logger.debug(logMessages[0] + item + logMessages[5] + (atTime - prev));
                prev = atTime;
                LogUtil.logger.debug(logMessages[2] + (atTime - start) + "");
            }
            LogUtil.logger.debug(logMessages[7]);
        }
    }

    /**
     * Expands each top-level node (root row is invisible).
     * Returns false when a newer rebuild was requested meanwhile.
     */
    private boolean expandAllPaths(DraggableTreeTable pu, int taskVersion) {
        // Only the root's direct children are expanded; version is rechecked after every path so a
        // superseded run stops early. A failure to expand one path is logged and the loop
        // continues.
        EntryNode startNode = (EntryNode) getRoot();
        if (startNode != null) {
            Enumeration e = startNode.children();
            if (e == null) return true; // no children — nothing to expand
            while (e.hasMoreElements()) {
                TreeTableNode nodes[] = getPathToRoot((EntryNode) e.nextElement());
                TreePath path = new TreePath(nodes);
                try {
                    pu.expandPath(path);
                } catch (Exception ex) {
                    LogUtil.logger.error(logMessages[1]);
                }
                if (taskVersion != version.get()) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * invokeLater runs tasks in posting order, so widths and renderers are applied before
     * onComplete runs and the wait cursor is cleared last.
     */
    private void refreshView(DraggableTreeTable pu) {
        // take the cached column widths and clear them before the EDT applies them
        final int[] widthSnapshot = columnWidths;
        // With the field cleared, a second refreshView without a new rebuild falls back to the
        // default widths.
        columnWidths = null;
        SwingUtilities.invokeLater(() -> applyColumnWidths(pu, widthSnapshot));
        SwingUtilities.invokeLater(() -> applyCellRenderers(pu));
        if (onComplete != null) {
            SwingUtilities.invokeLater(onComplete);
        }
        SwingUtilities.invokeLater(() -> pu.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)));
    }

    /**
     * Walks all columns including hidden ones via getColumns(true); hidden columns are skipped but
     * still use up an index. For a snapshot {300, 120} and four visible columns, the widths become
     * 300, 120, 75, 75.
     */
    private static void applyColumnWidths(DraggableTreeTable pu, int[] widthSnapshot) {
        if (widthSnapshot == null) {
            widthSnapshot = defaultWidths;    // default width
        }

        if (widthSnapshot == null) {
            return;
        }

        var tap = (TableColumnModelExt) pu.getColumnModel();
        List columns = tap.getColumns(true);
        for (int i = 0; i < columns.size(); i++) {
            var col = (TableColumnExt) columns.get(i);
            if (col != null && col.isVisible()) {
                int pref = (i < widthSnapshot.length)
                        ? widthSnapshot[i]
                        : 75;       // default size
                col.setPreferredWidth(pref);
            }
        }
        pu.setColumnModel(tap);
    }

    /**
     * PropertyMap entries act as column-to-renderer pairs: only an Integer key with a
     * TableCellRenderer value is used, and indices at or past the column count are ignored. A
     * failing column is logged with its annotation from the map and the remaining entries are
     * still applied.
     */
    private static void applyCellRenderers(DraggableTreeTable pu) {
        TableColumnModelExt tap = (TableColumnModelExt) pu.getColumnModel();
        PropertyMap colMap = pu.getProperties();
        for (var index : colMap.getEntries()) {
            if (!(index.getKey() instanceof Integer column)
                    || !(index.getValue() instanceof javax.swing.table.TableCellRenderer renderer)) {
                continue;
            }
            if (column < tap.getColumnCount()) {
                try {
                    TableColumn col = tap.getColumn(column);
                    if (col != null) {
                        col.setCellRenderer (renderer);
                    }
                } catch (Exception e) {
                    String mapValue = String.valueOf(colMap.getAnnotation(column));
                    LogUtil.logger.error(logMessages[8] + mapValue + "\n" + LogUtil.format(e));
                }
            }
        }
    }


    /**
     * First expands the path to each listed entry, then walks every entry below the root and
     * collapses those not in the list; list membership uses EntryNode equals.
     */
    private void expandNodes(ArrayList<EntryNode> expandPaths, DraggableTreeTable pu) {
        for (var tret: expandPaths) {
            if (null != tret) {
                TreeTableNode nodes[] = getPathToRoot(tret);
                TreePath path = new TreePath (nodes);
                pu.expandPath(path);
            }
        }
        EntryNode startNode = (EntryNode) getRoot();

        for (Enumeration e = startNode.children(); e.hasMoreElements(); ) {
            EntryNode nt = (EntryNode) e.nextElement();
            collapseExcept(nt, expandPaths, pu);
        }
    }

    /**
     * Recursive preorder visit: startNode is handled before each of its descendants in child
     * order.
     */
    private void collapseExcept(EntryNode startNode, ArrayList<EntryNode> expandPaths, DraggableTreeTable pu) {
        if (!expandPaths.contains(startNode)) {
            TreeTableNode nodes[] = getPathToRoot(startNode);
            TreePath path = new TreePath (nodes);
            pu.collapsePath(path);
        }
        for (Enumeration e = startNode.children(); e.hasMoreElements(); ) {
            collapseExcept((EntryNode) e.nextElement(), expandPaths, pu);
        }

    }

    /**
     * Filter the source tree and install the result on the table.
     */
    @Deprecated
    public void load(Predicate<ExpandableNode> filter, DraggableTreeTable pu, boolean expandAll, boolean isUserAction) {
        // isUserAction is passed in the abort position; the mode is chosen from filter inside
        // loadInternal.
        loadInternal(filter, pu, null, expandAll, isUserAction, null);
    }

    /**
     * Filter the source tree and install the result on the table.
     * {@code onComplete} is posted to the EDT after the column widths and renderers have been reapplied.
     * If a previous request is still pending it is cancelled before the new one is scheduled.
     *
     * <p>With {@code ref == null} the expansion state is restored from the stored collapse paths;
     * otherwise the whole tree is expanded.</p>
     */
    public void loadWithCallback(Predicate<ExpandableNode> ref, DraggableTreeTable pu, boolean alwaysExpand, boolean abort, Runnable onComplete) {
        loadInternal(ref, pu, null, alwaysExpand, abort, onComplete);
    }

    /**
     * With no mode given, a null ref picks APPLY_REFERENCE and any predicate picks EXPAND_ALL. The
     * filter, callback and loading flag are stored before the task starts, and the wait cursor set
     * here is reset by refreshView on the event thread.
     */
    private void loadInternal(Predicate<ExpandableNode> ref, DraggableTreeTable pu, ApplyMode mode, boolean alwaysExpand, boolean abort, Runnable onComplete) {
        if (null == mode) {
            mode = (null == ref) ? ApplyMode.APPLY_REFERENCE : ApplyMode.EXPAND_ALL;
        }
        reference = ref;
        this.onComplete = onComplete;
        pu.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        loading = (null != ref);
        if (pending != null && !pending.isDone()) {
            pending.cancel(true);
        }

        // LoadTask works on sourceNode; exceptionally maps a failed load to a null result instead
        // of propagating it, and thenAcceptAsync runs refreshView on the default async pool, which
        // then posts its UI work to the event thread.
        pending = new LoadTask(this, sourceNode, ref, mode, pu, abort, alwaysExpand)
                .exceptionally(ex -> null)
                .thenAcceptAsync(this::refreshView);
    }

    /**
     * Debounced refresh: schedules one rebuild after a delay. Refreshes superseded by a newer
     * call are skipped through the version counter.
     */
    public synchronized void refresh(Binding binding) {
        // A binding whose count differs from the current version is dropped without scheduling.
        // Example: with version 4, a binding count of 3 returns at once; a count of 4 bumps
        // version to 5 and the scheduled task runs only while version is still 5.
        int capturedVersion = version.get();
        if (binding != null && binding.getCount() != capturedVersion) {
            return;
        }

        int taskVersion = version.incrementAndGet();

        // refresh current view after a delay
        PickDispatcher.addRepeatingTask(() -> {
                 int currentVersion = version.get();
                 if (taskVersion != currentVersion || binding == null) {
                     return;
                 }

                 // A binding without a handle falls back to APPLY_CURRENT when no filter predicate
                 // is stored, otherwise EXPAND_ALL.
                 ApplyMode mode = binding.getHandle();
                 if (null == mode) {
                     mode = (null == this.reference) ? ApplyMode.APPLY_CURRENT : ApplyMode.EXPAND_ALL;
                 }

                 // pending is cleared so isRefreshing reports false on this path;
                 // binding.listener, when set, is rebuilt instead of sourceNode.
                 pending = null;
                 TreeNode3 source = (binding.listener == null) ? getSourceNode() : binding.listener;

                 rebuildTable(source
                              , mode, binding.getPayload()
                              , binding.isEnabled());
                 if (taskVersion != currentVersion || binding == null) {
                     return;
                 }

                 refreshView(binding.getPayload());
             }
             , 1000000, 1000);
    }

    /**
     * Reloads the table and restores the expansion state from the stored collapse paths.
     */
    public void reapply(DraggableTreeTable pu, boolean restoreState) {
        loadInternal(null, pu, ApplyMode.APPLY_REFERENCE, restoreState, true, null);
    }

    /**
     * Returns null for arguments that are not nodes attached under this model's root,
     * and when the superclass rejects the node with an {@link IllegalArgumentException}.
     */
    @Override
    public Object getValueAt(Object obj, int columnIndex) {
        // The root field comes from DefaultTreeTableModel; nodes left over from a root replaced by
        // rebuildTable fail this check and yield null.
        if (!isUnderRoot(obj)) return null;
        try {
            return super.getValueAt(obj, columnIndex);
        } catch (IllegalArgumentException ex) {
            LogUtil.logger.error(ex);
            return null;
        }
    }

    /**
     * Walks obj's parent chain and returns true only when it reaches our model's root.
     * Returns false for non-TreeTableNode args, detached nodes, or nodes of another tree.
     */
    private boolean isUnderRoot(Object obj) {
        if (!(obj instanceof TreeTableNode)) return false;
        TreeTableNode current = (TreeTableNode) obj;
        while (current != null) {
            // Identity comparison: an equal node in another tree does not count.
            if (current == root) return true;
            current = current.getParent();
        }
        return false;
    }

    /**
     * Appends each element as an EntryNode built with columnKeys at the end of current's children;
     * a null list adds nothing.
     */
    public void addChildren(ArrayList<NodeTransferable> children, EntryNode current) {
        if (null != children) {
            for (var child : children) {
                EntryNode entry = new EntryNode(child, columnKeys);
                current.add (entry);
            }
        }
    }

    /**
     * Filtering code (top level function) using NodeTransferable's matches
     **/
    public TreeNode3 filter(TreeNode3 filterTree, Predicate<ExpandableNode> obj, TreeSelectionModel model, boolean refresh) {
        // Returns a pruned copy: matching items are kept, children whose filtered subtree is
        // non-null are kept, and the node survives if it kept anything. A node with no kept
        // content survives only if its own element matches; refresh then returns its full subtree
        // via copyTree, otherwise just the element. For example an unmatched folder with one
        // matching item yields that folder with that one item; model is only passed down the
        // recursion.
        NodeTransferable parent = filterTree.getElement();
        boolean add = false;
        TreeNode3 currentNode = new TreeNode3();
        currentNode.setElement(parent);
        if (null != filterTree.getItems()) {
            for (var x : filterTree.getItems()) {
                if (x.matches(obj)) {
                    currentNode.addItem(x);
                    add = true;
                }
            }
            ;
        }
        if (null != filterTree.getChildren()) {
            for (var x : filterTree.getChildren()) {
                TreeNode3 n = filter(x, obj, model, refresh);
                if (n != null) {
                    currentNode.addChild(n);
                    add = true;
                }
            }
            ;
        }
        if (add) {
            return currentNode;
        } else if (parent.matches(obj)) {
            if (refresh) {
                return copyTree(filterTree);
            } else {
                return currentNode;
            }
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the hierarchy with new TreeNode3 objects while passing the same element and item
     * objects to setElement and addItem. copyTree never returns null, so every child is kept.
     */
    public TreeNode3 copyTree(TreeNode3 filterTree) {
        NodeTransferable parent = filterTree.getElement();
        TreeNode3 currentNode = new TreeNode3();
        currentNode.setElement(parent);
        if (null != filterTree.getItems()) {
            for (var x : filterTree.getItems()) {
                currentNode.addItem(x);
            }
            ;
        }
        if (null != filterTree.getChildren()) {
            for (var x : filterTree.getChildren()) {
                TreeNode3 n = copyTree(x);
                if (n != null) {
                    currentNode.addChild(n);
                }
            }
            ;
        }
        return currentNode;
    }

    /**
     * Returns a human-readable dump of the filter model tree.
     */
    public String dump(boolean includeData) {
        // Without a filter model the fixed message at index 4 is returned.
        if (filterModel == null) {
            return logMessages[4];
        }
        ArrayList<String> lines = new ArrayList<>();
        // describeTo appends lines starting at depth 0; they are joined with newlines.
        filterModel.describeTo(lines, includeData, 0);
        return String.join("\n", lines);
    }

    /**
     * Static accessor giving same-package code the live sourceNode field of a model.
     */
    static TreeNode3 sourceNodeOf(TreeModelView model) {
        return model.sourceNode;
    }

    /**
     * Log texts used throughout the class, indexed 0 to 8, filled once by the static initializer
     * below.
     */
    private static final String[] logMessages;

    // Decodes the message table: two encoded blocks of length-prefixed segments.
    static {
        // Nine slots; each decoded segment takes the next slot in order.
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = 4;
        int position = -1;
        int key = 72;
        boolean lastBlock = false;
        while (true) {
            // position starts at -1 and is advanced here, so the first segment starts at index 0
            // with the preset length.
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each character is XORed with key XOR a mask picked by its index modulo 7.
                switch (index % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // intern makes each message share the pooled string instance.
            decoded[count++] = new String(chars).intern();
            // The character right after a segment gives the next segment's length; when a block is
            // used up, the second block starts with its own key and starting length, and after
            // that block the loop ends.
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            segmentLength = 20;
            position = -1;
            key = 106;
            lastBlock = true;
        }
        logMessages = decoded;
    }

}
