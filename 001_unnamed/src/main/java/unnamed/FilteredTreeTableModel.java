/*
 * Keeps a Swing tree table in step with a source tree that can be filtered and reloaded in the
 * background. The model holds a full tree (srcTree) and a copy of the last tree shown
 * (displayTree). A refresh hands srcTree and a filter to AsyncTreeLoadFuture. Its result comes
 * back through onRefreshRequest, is scheduled as runRefresh through PickDispatcher, is rebuilt
 * into model nodes by rebuildTree, and is finished on the Swing event thread by applyView. A
 * generation counter is bumped for each accepted result, so later stages can drop work that a
 * newer refresh has superseded. Lists of expanded and collapsed items outlive rebuilds so that the
 * expansion state can be restored.
 */
package unnamed;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.table.TableColumnExt;
import org.jdesktop.swingx.table.TableColumnModelExt;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.TreeTableNode;

public class FilteredTreeTableModel extends DefaultTreeTableModel {
    private static final int[] STRING_KEYS = {121, 16, 42, 74, 3, 58, 4};
    private static final String[] MESSAGES;
    /**
     * Fallback widths that applyColumnWidths uses when no captured widths are left; only the first
     * column gets a width from it, and every later column gets 75.
     */
    private static final int[] defaultColumnWidths;
    /**
     * Row-count limit above which EXPAND_ALL no longer expands the whole tree and falls through to
     * restoring the remembered expanded nodes.
     */
    private static final int maxExpandRows = 20000;

    static {
        // Nine slots: the first call fills from index 0 and returns the next free index, so the
        // second call appends after it.
        String[] decoded = new String[9];
        int count = decodeStrings("", '.', 82, decoded, 0);
        decodeStrings("", '(', 1, decoded, count);
        MESSAGES = decoded;
        defaultColumnWidths = new int[]{250};
    }

    // Each packed string is a sequence of chunks; the length of every chunk after the first is stored in the char before it.
    private static int decodeStrings(String packed, int firstLength, int key, String[] out, int index) {
        int pos = 0;
        int length = firstLength;
        while (true) {
            // Each char of the chunk is XORed with key ^ STRING_KEYS[i % 7], so the mask cycles
            // every seven characters within a chunk.
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ STRING_KEYS[i % 7]));
            }
            // Results are interned and written from the given index onward; the caller supplies an
            // array large enough for all chunks.
            out[index++] = new String(chars).intern();
            pos += length;
            // Returns the index after the last filled slot, which lets a second call continue in
            // the same array.
            if (pos >= packed.length()) {
                return index;
            }
            // The char value itself is the next chunk's length; pos then steps past that length
            // char to the chunk's first character.
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Preferred widths captured from the table in rebuildTree; applyView consumes them once and
     * clears the field.
     */
    private int[] columnWidths;
    /**
     * Incremented once per accepted load result in onRefreshRequest; each stage compares a
     * captured value with the current one and stops when they differ.
     */
    AtomicInteger generation = new AtomicInteger(0);
    /**
     * Set in refreshInternal to whether a filter was supplied.
     */
    private boolean loading = false;
    private String[] columnTitles;
    private String[] columnKeys;
    /**
     * Clone of the tree most recently rebuilt, with its size computed; EXPAND_ALL reads its size
     * and describeTree dumps it.
     */
    private TreeNode2 displayTree;
    /**
     * Unfiltered tree that every refresh filters from; other package code reaches it through
     * srcTreeOf.
     */
    TreeNode2 srcTree;
    /**
     * Copy-on-write lists, so rebuildTree and pruneTree can iterate them while other threads add
     * or remove entries without a ConcurrentModificationException.
     */
    private List<TreeItem> expandedNodes = new CopyOnWriteArrayList<>();
    private List<TreeItem> collapsedNodes = new CopyOnWriteArrayList<>();
    private FilterNode2 filter = null;
    /**
     * Last stage of the newest refresh chain; a new refresh cancels it if unfinished, and
     * runRefresh sets it to null.
     */
    private CompletableFuture<Void> pendingRefresh;
    /**
     * Callback supplied with the newest refresh, queued on the event thread by applyView after
     * widths and renderers.
     */
    private Runnable onRefreshComplete;

    public String[] getColumnTitles() {
        return columnTitles;
    }

    public String[] getColumnKeys() {
        return columnKeys;
    }

    public FilterNode2 getFilter() {
        return filter;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasPendingRefresh() {
        // True only while a refresh chain exists and has not completed; runRefresh clears the
        // field before rebuilding, so this turns false then.
        return pendingRefresh != null && !pendingRefresh.isDone();
    }

    public TreeNode2 getDisplayTree() {
        return displayTree;
    }

    public List<TreeItem> getExpandedNodes() {
        return expandedNodes;
    }

    private TreeNode2 getSrcTree() {
        return srcTree;
    }

    /**
     * Column specs are parsed by ConfigParser into keys, which build the model root, and titles.
     * displayTree and srcTree each get their own clone() of the given tree.
     */
    public FilteredTreeTableModel(TreeNode2 treeNode2, String[] columns) {
        super(treeNode2.buildPaths(ConfigParser.parseValueArray(columns)), ConfigParser.parseNames(columns));
        columnKeys = ConfigParser.parseValueArray(columns);
        columnTitles = ConfigParser.parseNameArray(columns);
        displayTree = treeNode2.clone();
        srcTree = treeNode2.clone();
    }

    /**
     * Static so it can run inside the super(...) call before any field is set.
     */
    private static TreeNode5 buildRoot(TreeNode2 treeNode2, List<String> keys) {
        return treeNode2.buildPaths(keys.toArray(new String[keys.size()]));
    }

    public FilteredTreeTableModel(TreeNode2 treeNode2, List<String> headers, List<String> colKeys) {
        super(buildRoot(treeNode2, colKeys), headers);
        columnKeys = colKeys.toArray(new String[colKeys.size()]);
        // The array is sized by colKeys; List.toArray allocates a larger one if headers has more
        // entries, and pads with null if it has fewer.
        columnTitles = headers.toArray(new String[colKeys.size()]);
        displayTree = treeNode2.clone();
        srcTree = treeNode2.clone();
    }

    /**
     * Takes the source and display trees separately and stores both as given; the model root is
     * built from the display tree.
     */
    public FilteredTreeTableModel(TreeNode2 treeNode2, TreeNode2 treeNode22, List<String> headers, List<String> colKeys) {
        super(buildRoot(treeNode22, colKeys), headers);
        columnKeys = colKeys.toArray(new String[colKeys.size()]);
        columnTitles = headers.toArray(new String[colKeys.size()]);
        displayTree = treeNode22;
        srcTree = treeNode2;
    }

    public void addExpandedNode(TreeItem treeItem) {
        // The contains check keeps the list free of duplicates as judged by TreeItem.equals.
        if (!expandedNodes.contains(treeItem)) {
            expandedNodes.add(treeItem);
        }
    }

    public void removeExpandedNode(TreeItem treeItem) {
        if (expandedNodes.contains(treeItem)) {
            expandedNodes.remove(treeItem);
        }
    }

    public void addCollapsedNode(TreeItem treeItem) {
        if (!collapsedNodes.contains(treeItem)) {
            collapsedNodes.add(treeItem);
        }
    }

    public void removeCollapsedNode(TreeItem treeItem) {
        if (collapsedNodes.contains(treeItem)) {
            collapsedNodes.remove(treeItem);
        }
    }

    /**
     * Replaces srcTree's items and children in place with those of the given tree, keeping the
     * same srcTree object that refreshes read.
     */
    public void pruneTree(TreeNode2 treeNode2) {
        srcTree.clearItems();
        srcTree.clearChildren();
        if (treeNode2.getItems() != null) {
            Iterator it = treeNode2.getItems().iterator();
            while (it.hasNext()) {
                TransferableNode transferableNode = (TransferableNode) it.next();
                srcTree.addItem(transferableNode);
            }
        }
        if (treeNode2.getChildren() != null) {
            Iterator it2 = treeNode2.getChildren().iterator();
            while (it2.hasNext()) {
                TreeNode2 treeNode22 = (TreeNode2) it2.next();
                srcTree.addChild(treeNode22);
            }
        }
        // Forgets collapsed items that the new tree no longer owns; expandedNodes is left
        // untouched.
        if (!collapsedNodes.isEmpty()) {
            // Stale entries are gathered first and removed after the scan.
            List<TreeItem> listEmptyList = new ArrayList<>();
            Iterator<TreeItem> it3 = collapsedNodes.iterator();
            while (it3.hasNext()) {
                TreeItem next = it3.next();
                TreeNode2 treeNode23 = treeNode2.findOwner(next);
                if (treeNode23 == null) {
                    listEmptyList.add(next);
                }
            }
            for (TreeItem treeItem : listEmptyList) {
                collapsedNodes.remove(treeItem);
            }
        }
        // Size is recomputed after the swap, because EXPAND_ALL compares srcTree's size with
        // maxExpandRows.
        srcTree.computeSize();
    }

    /**
     * Depth-first preorder search from the start node, or from the root when it is null, for the
     * node whose level equals treeItem. A null treeItem matches the first node with a null level.
     * Returns null when nothing matches; each visited node must have a non-null getNode().
     */
    public TreeNode5 findNode(TreeItem treeItem, TreeNode5 treeNode5) {
        TreeNode5 treeNode52;
        if (treeNode5 == null) {
            treeNode52 = (TreeNode5) getRoot();
        } else {
            treeNode52 = treeNode5;
        }
        TreeItem level = treeNode52.getNode().getLevel();
        if (treeItem == null) {
            if (level == null) {
                return treeNode52;
            }
        } else if (level != null && level.equals(treeItem)) {
            return treeNode52;
        }
        Enumeration children = treeNode52.children();
        while (children.hasMoreElements()) {
            TreeNode5 treeNode53 = findNode(treeItem, (TreeNode5) children.nextElement());
            if (treeNode53 != null) {
                return treeNode53;
            }
        }
        return null;
    }

    public TreeNode5 findParentNode(TreeItem treeItem, TreeNode5 treeNode5) {
        // findNode must find the item, otherwise getParent() is called on null.
        return (TreeNode5) findNode(treeItem, treeNode5).getParent();
    }

    /**
     * Preorder search for the first node whose property named str equals obj; an exception from
     * getProperty is logged and counts as no match for that node.
     */
    public TreeNode5 findNodeByValue(String str, Object obj, TreeNode5 treeNode5) {
        TreeNode5 treeNode52;
        if (treeNode5 == null) {
            treeNode52 = (TreeNode5) getRoot();
        } else {
            treeNode52 = treeNode5;
        }
        TransferableNode node = treeNode52.getNode();
        if (node != null) {
            Object property = null;
            try {
                property = node.getProperty(str);
            } catch (Exception e) {
                Log.Logs.error(e);
            }
            if (property != null) {
                if (property.equals(obj) || property == obj) {
                    return treeNode52;
                }
            }
        }
        Enumeration children = treeNode52.children();
        while (children.hasMoreElements()) {
            TreeNode5 treeNode53 = findNodeByValue(str, obj, (TreeNode5) children.nextElement());
            if (treeNode53 != null) {
                return treeNode53;
            }
        }
        return null;
    }

    /**
     * Mirrors a TreeNode2 into the model under parent at index, firing an insert event for each
     * node. Items take child indexes first, then child subtrees follow: with 2 items and 1 child,
     * the child lands at index 2.
     */
    public void insertTree(TreeNode2 treeNode2, TreeNode5 parent, int index) {
        TransferableNode node = treeNode2.getNode();
        List items = treeNode2.getItems();
        List children = treeNode2.getChildren();
        TreeNode5 inserted = new TreeNode5(node, getColumnKeys());
        insertNodeInto(inserted, parent, index);
        int childIndex = 0;
        if (items != null) {
            Iterator it = items.iterator();
            while (it.hasNext()) {
                TransferableNode item = (TransferableNode) it.next();
                insertNodeInto(new TreeNode5(item, getColumnKeys()), inserted, childIndex);
                childIndex++;
            }
        }
        if (children != null) {
            Iterator it2 = children.iterator();
            while (it2.hasNext()) {
                insertTree((TreeNode2) it2.next(), inserted, childIndex);
                childIndex++;
            }
        }
    }

    /**
     * Finds the existing model node for the same level anywhere below the root and replaces it
     * with a freshly built subtree. The new subtree always goes in first among its siblings, so
     * the old position is not kept. The node must be found and must have a parent.
     */
    public void replaceNode(TreeNode2 treeNode2) {
        Log.Logs.debug(MESSAGES[4]);
        TreeNode5 node = findNode(treeNode2.getNode().getLevel(), null);
        TreeNode5 treeNode5 = (TreeNode5) node.getParent();
        removeNodeFromParent(node);
        insertNodeInto(treeNode2.buildPaths(getColumnKeys()), treeNode5, 0);
    }

    /**
     * Swaps in a new root built from the given tree, then restores expansion according to the
     * action. It stops as soon as the generation it captured at the start is no longer current.
     */
    public synchronized void rebuildTree(TreeNode2 treeNode2, ExpandAction expandAction, DndTreeTable dndTreeTable, boolean z) {
        long jCurrentTimeMillis = System.currentTimeMillis();
        List<String> stepNames = new LinkedList<>();
        List<Long> stepTimes = new LinkedList<>();
        TreeNode5 treeNode5 = (TreeNode5) getRoot();
        int i4 = this.generation.get();
        // A null tree returns before anything in the model or table changes.
        if (treeNode2 == null) {
            return;
        }
        // Widths are read before the root is replaced, so applyView can put them back afterwards;
        // a first column narrower than 160, e.g. 120, is raised to 160.
        int[] iArr = new int[dndTreeTable.getColumns().size()];
        int i5 = 0;
        Iterator it = dndTreeTable.getColumns().iterator();
        while (it.hasNext()) {
            iArr[i5++] = ((TableColumn) it.next()).getPreferredWidth();
        }
        if (iArr[0] < 160) {
            iArr[0] = 160;
        }
        this.columnWidths = iArr;
        TreeNode5 pathsRoot = treeNode2.buildPaths(this.columnKeys);
        // The old root's user object is carried over to the new root.
        pathsRoot.setUserObject(treeNode5.getUserObject());
        setRoot(pathsRoot);
        // Renderers are applied right after setRoot; applyView applies them again later on the
        // event thread.
        applyCellRenderers(dndTreeTable);
        this.displayTree = treeNode2.clone();
        this.displayTree.computeSize();
        boolean z2 = false;
        ArrayList<TreeNode5> arrayList = null;
        switch (expandAction) {
            case EXPAND_ALL:
                // The whole table is expanded only when the full source tree is under the limit;
                // otherwise rows are expanded by index up to the displayed tree's size.
                if (this.srcTree != null && this.srcTree.getSize() < maxExpandRows) {
                    dndTreeTable.expandAll();
                    z2 = true;
                    break;
                }
                if (this.displayTree.getSize() < maxExpandRows) {
                    int size = this.displayTree.getSize();
                    for (int row = 0; row < size; row++) {
                        dndTreeTable.expandRow(row);
                    }
                    break;
                }
                // too large to expand fully: only restore the remembered expanded nodes
            case APPLY_CURRENT:
                // Collects the model nodes for the remembered expanded items; items no longer in
                // the tree are skipped.
                for (TreeItem treeItem : this.expandedNodes) {
                    TreeNode5 treeNode53 = findNode(treeItem, null);
                    if (treeNode53 != null) {
                        if (arrayList == null) {
                            arrayList = new ArrayList<>();
                        }
                        arrayList.add(treeNode53);
                    }
                }
                break;
            case APPLY_REFERENCE:
                // Collects the model nodes for the remembered collapsed items into the same list;
                // the expansion step below then treats them as it does for APPLY_CURRENT.
                for (TreeItem treeItem : this.collapsedNodes) {
                    TreeNode5 treeNode52 = findNode(treeItem, null);
                    if (treeNode52 != null) {
                        if (arrayList == null) {
                            arrayList = new ArrayList<>();
                        }
                        arrayList.add(treeNode52);
                    }
                }
                break;
            default:
                // Any other action collapses everything and counts as finished, so the later
                // expansion steps are skipped.
                dndTreeTable.collapseAll();
                z2 = true;
                break;
        }
        // Stops here if a newer refresh was accepted while the switch ran.
        if (this.generation.get() != i4) {
            return;
        }
        // z2 is set only when expandAll or collapseAll already settled the state; row-by-row
        // expansion and the collected lists still go through this block.
        if (!z2) {
            if (this.generation.get() != i4) {
                return;
            }
            if (arrayList != null) {
                // Collapsing first ensures that only the collected paths and their ancestors end
                // up open.
                dndTreeTable.collapseAll();
                try {
                    expandPaths(arrayList, dndTreeTable);
                } catch (Exception e) {
                    Log.Logs.error(MESSAGES[7]);
                }
            }
            // When z is set, each top-level node is also expanded; a false result means a newer
            // refresh took over, so the method returns.
            if (z && !expandVisibleNodes(dndTreeTable, i4)) {
                return;
            }
        }
        if (!stepNames.isEmpty()) {
            long j = jCurrentTimeMillis;
            for (int i12 = 0; i12 < stepNames.size(); i12++) {
                String str = stepNames.get(i12);
                long jLongValue = stepTimes.get(i12);
                Log.Logs.debug(MESSAGES[2] + str + MESSAGES[3] + (jLongValue - j));
                Log.Logs.debug(MESSAGES[1] + (jLongValue - jCurrentTimeMillis) + "");
                j = jLongValue;
            }
            Log.Logs.debug(MESSAGES[6]);
        }
    }

    /**
     * Expands each direct child of the root and checks the generation after each one. It returns
     * false as soon as a newer refresh is accepted. A failure on one path is logged and the loop
     * goes on.
     */
    private boolean expandVisibleNodes(DndTreeTable dndTreeTable, int i) {
        TreeNode5 treeNode5 = (TreeNode5) getRoot();
        if (treeNode5 != null) {
            Enumeration children = treeNode5.children();
            if (children == null) {
                return true;
            }
            while (children.hasMoreElements()) {
                TreePath treePath = new TreePath(getPathToRoot((TreeNode5) children.nextElement()));
                try {
                    dndTreeTable.expandPath(treePath);
                } catch (Exception e) {
                    Log.Logs.error(MESSAGES[8]);
                }
                if (i != this.generation.get()) {
                    return false;
                }
            }
        }
        return true;
    }

    private void applyView(DndTreeTable dndTreeTable) {
        int[] iArr = this.columnWidths;
        // Clearing the field means a later applyView without a new rebuildTree falls back to
        // defaultColumnWidths.
        this.columnWidths = null;
        // Every UI step is queued with invokeLater, so all of them run on the event thread in the
        // order queued: widths, renderers, the callback, then the normal cursor.
        SwingUtilities.invokeLater(() -> applyColumnWidths(dndTreeTable, iArr));
        SwingUtilities.invokeLater(() -> applyCellRenderers(dndTreeTable));
        if (this.onRefreshComplete != null) {
            SwingUtilities.invokeLater(this.onRefreshComplete);
        }
        SwingUtilities.invokeLater(() -> dndTreeTable.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)));
    }

    /**
     * getColumns(true) includes hidden columns, so each column's index in the full list picks its
     * width, and a hidden column still uses up a slot. With defaultColumnWidths {250}, column 0
     * gets 250 and column 1 gets 75.
     */
    private static void applyColumnWidths(DndTreeTable dndTreeTable, int[] iArr) {
        int[] iArr2 = iArr == null ? defaultColumnWidths : iArr;
        if (iArr2 != null) {
            TableColumnModelExt columnModel = (TableColumnModelExt) dndTreeTable.getColumnModel();
            List columns = columnModel.getColumns(true);
            for (int i5 = 0; i5 < columns.size(); i5++) {
                TableColumnExt tableColumnExt = (TableColumnExt) columns.get(i5);
                if (tableColumnExt != null && tableColumnExt.isVisible()) {
                    int i3;
                    if (i5 < iArr2.length) {
                        i3 = iArr2[i5];
                    } else {
                        i3 = 75;
                    }
                    tableColumnExt.setPreferredWidth(i3);
                }
            }
            dndTreeTable.setColumnModel(columnModel);
        }
    }

    /**
     * Applies the table's renderer map, which is keyed by column index. Indices at or beyond
     * getColumnCount are skipped, and a failure is logged with that index's extra value and the
     * stack trace.
     */
    private static void applyCellRenderers(DndTreeTable dndTreeTable) {
        TableColumnModelExt columnModel = (TableColumnModelExt) dndTreeTable.getColumnModel();
        ConfigMap columnRenderers = dndTreeTable.getColumnRenderers();
        Iterator it = columnRenderers.entries().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            int iIntValue = (Integer) entry.getKey();
            DefaultTableCellRenderer value = (DefaultTableCellRenderer) entry.getValue();
            if (value != null && iIntValue < columnModel.getColumnCount()) {
                try {
                    TableColumn column = columnModel.getColumn(iIntValue);
                    if (column != null) {
                        column.setCellRenderer(value);
                    }
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder(MESSAGES[0]);
                    Object obj = columnRenderers.getExtra(Integer.valueOf(iIntValue));
                    Log.Logs.error(sb.append(obj).append("\n").append(Log.formatTrace(e)).toString());
                }
            }
        }
    }

    /**
     * First expands the path to every listed node, then walks the whole tree collapsing each node
     * not in the list. The contains check is linear, so the pass costs about nodes times list
     * size.
     */
    private void expandPaths(ArrayList<TreeNode5> arrayList, DndTreeTable dndTreeTable) {
        for (TreeNode5 treeNode5 : arrayList) {
            if (treeNode5 != null) {
                Object[] pathToRoot = getPathToRoot(treeNode5);
                TreePath treePath = new TreePath(pathToRoot);
                dndTreeTable.expandPath(treePath);
            }
        }
        Enumeration children = ((TreeNode5) getRoot()).children();
        while (children.hasMoreElements()) {
            expandPathRecursive((TreeNode5) children.nextElement(), arrayList, dndTreeTable);
        }
    }

    private void expandPathRecursive(TreeNode5 treeNode5, ArrayList<TreeNode5> arrayList, DndTreeTable dndTreeTable) {
        if (!arrayList.contains(treeNode5)) {
            Object[] pathToRoot = getPathToRoot(treeNode5);
            TreePath treePath = new TreePath(pathToRoot);
            dndTreeTable.collapsePath(treePath);
        }
        Enumeration children = treeNode5.children();
        while (children.hasMoreElements()) {
            expandPathRecursive((TreeNode5) children.nextElement(), arrayList, dndTreeTable);
        }
    }

    /**
     * Same as refreshWithCallback with no callback.
     */
    @Deprecated
    public void refresh(FilterNode2 filterNode2, DndTreeTable dndTreeTable, boolean z, boolean z2) {
        refreshInternal(filterNode2, dndTreeTable, null, z, z2, null);
    }

    /**
     * Starts an asynchronous refresh with the given filter; the runnable runs on the event thread
     * after the rebuilt view is applied.
     */
    public void refreshWithCallback(FilterNode2 filterNode2, DndTreeTable dndTreeTable, boolean z, boolean z2, Runnable runnable) {
        refreshInternal(filterNode2, dndTreeTable, null, z, z2, runnable);
    }

    private void refreshInternal(FilterNode2 filterNode2, DndTreeTable dndTreeTable, ExpandAction expandAction, boolean z, boolean z2, Runnable runnable) {
        // Without an explicit action, a filter means EXPAND_ALL and no filter means
        // APPLY_REFERENCE.
        if (expandAction == null) {
            if (filterNode2 != null) {
                expandAction = ExpandAction.EXPAND_ALL;
            } else {
                expandAction = ExpandAction.APPLY_REFERENCE;
            }
        }
        // Filter and callback are stored before the load starts, because runRefresh and applyView
        // read these fields later.
        this.filter = filterNode2;
        this.onRefreshComplete = runnable;
        dndTreeTable.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        this.loading = filterNode2 != null;
        // Cancelling the unfinished last stage keeps onRefreshRequest from running for the older
        // chain.
        if (this.pendingRefresh != null && !this.pendingRefresh.isDone()) {
            this.pendingRefresh.cancel(true);
        }
        // exceptionally turns a failed load into a null result, and thenAcceptAsync delivers it to
        // onRefreshRequest on CompletableFuture's default async executor.
        this.pendingRefresh = new AsyncTreeLoadFuture(this, this.srcTree, filterNode2, expandAction, dndTreeTable, z2, z)
                .exceptionally(th -> null).thenAcceptAsync(this::onRefreshRequest);
    }

    /**
     * A result whose level differs from the current generation is discarded. A null result passes
     * through and still bumps the generation, which invalidates older in-flight work, though
     * runRefresh then does nothing for it.
     */
    public synchronized void onRefreshRequest(TreeNodeInfo treeNodeInfo) {
        int i2 = this.generation.get();
        if (treeNodeInfo != null && treeNodeInfo.getLevel() != i2) {
            return;
        }
        int iIncrementAndGet = this.generation.incrementAndGet();
        // The new generation is captured in the task, so runRefresh can tell whether an even newer
        // result has been accepted since.
        PickDispatcher.addRepeatingTask(() -> runRefresh(iIncrementAndGet, treeNodeInfo), 1000000L, 1000L);
    }

    private void runRefresh(int requestedGeneration, TreeNodeInfo treeNodeInfo) {
        int i6 = this.generation.get();
        // Stale requests and failed loads (null) end here without touching the model.
        if (requestedGeneration != i6 || treeNodeInfo == null) {
            return;
        }
        ExpandAction expandAction = treeNodeInfo.getRenderer();
        if (expandAction == null) {
            // When the result carries no action, a filter means EXPAND_ALL and no filter means
            // APPLY_CURRENT.
            expandAction = this.filter != null ? ExpandAction.EXPAND_ALL : ExpandAction.APPLY_CURRENT;
        }
        TreeNode2 treeNode2;
        this.pendingRefresh = null;
        // A result without a node rebuilds from the full source tree.
        if (treeNodeInfo.node == null) {
            treeNode2 = getSrcTree();
        } else {
            treeNode2 = treeNodeInfo.node;
        }
        rebuildTree(treeNode2, expandAction, treeNodeInfo.getTree(), treeNodeInfo.isSelected());
        if (requestedGeneration != i6 || treeNodeInfo == null) {
            return;
        }
        applyView(treeNodeInfo.getTree());
    }

    /**
     * Clears the filter and forces APPLY_REFERENCE, with no callback.
     */
    public void refreshView(DndTreeTable dndTreeTable, boolean z) {
        refreshInternal(null, dndTreeTable, ExpandAction.APPLY_REFERENCE, z, true, null);
    }

    /**
     * Walks up the parent links and returns true only when it reaches the current root;
     * non-TreeTableNode objects return false.
     */
    private boolean isUnderRoot(Object obj) {
        boolean z = false;
        if (obj instanceof TreeTableNode) {
            TreeTableNode parent = (TreeTableNode) obj;
            while (!z && parent != null) {
                z = parent == this.root;
                parent = parent.getParent();
            }
        }
        return z;
    }

    @Override
    public Object getValueAt(Object obj, int i) {
        // Nodes that are not under the current root, such as those from a root that rebuildTree
        // replaced, yield null instead of reaching the superclass.
        if (!isUnderRoot(obj)) {
            return null;
        }
        try {
            // An IllegalArgumentException from the superclass is logged and returned as null.
            return super.getValueAt(obj, i);
        } catch (IllegalArgumentException e) {
            Log.Logs.error(e);
            return null;
        }
    }

    public void addChildren(ArrayList<TransferableNode> arrayList, TreeNode5 treeNode5) {
        // A null list adds nothing; otherwise each node is wrapped with the model's column keys
        // and appended to treeNode5.
        if (arrayList != null) {
            Iterator<TransferableNode> it2 = arrayList.iterator();
            while (it2.hasNext()) {
                TransferableNode next = it2.next();
                treeNode5.add(new TreeNode5(next, this.columnKeys));
            }
        }
    }

    /**
     * Returns a pruned copy that keeps items matching the filter and children whose own filtered
     * copy is non-null. A node is kept whenever anything below it matched. If nothing matched, a
     * non-matching node returns null. A matching node comes back bare when z is false, and with
     * its whole subtree copied when z is true.
     */
    public TreeNode2 filterTree(TreeNode2 treeNode2, FilterNode2 filterNode2, TreeSelectionModel treeSelectionModel, boolean z) {
        TransferableNode node = treeNode2.getNode();
        boolean matched = false;
        TreeNode2 treeNode22 = new TreeNode2();
        treeNode22.setNode(node);
        if (treeNode2.getItems() != null) {
            Iterator it = treeNode2.getItems().iterator();
            while (it.hasNext()) {
                TransferableNode transferableNode = (TransferableNode) it.next();
                if (transferableNode.appliesTo(filterNode2)) {
                    matched = true;
                    treeNode22.addItem(transferableNode);
                }
            }
        }
        if (treeNode2.getChildren() != null) {
            Iterator it2 = treeNode2.getChildren().iterator();
            while (it2.hasNext()) {
                TreeNode2 treeNodeFilterTree = filterTree((TreeNode2) it2.next(), filterNode2, treeSelectionModel, z);
                if (treeNodeFilterTree != null) {
                    matched = true;
                    treeNode22.addChild(treeNodeFilterTree);
                }
            }
        }
        if (matched) {
            return treeNode22;
        }
        if (!node.appliesTo(filterNode2)) {
            return null;
        }
        if (!z) {
            return treeNode22;
        }
        treeNode22 = copyTree(treeNode2);
        return treeNode22;
    }

    /**
     * Structural copy that builds new TreeNode2 containers but reuses the same TransferableNode
     * objects for nodes and items.
     */
    public TreeNode2 copyTree(TreeNode2 treeNode2) {
        TransferableNode node = treeNode2.getNode();
        TreeNode2 treeNode22 = new TreeNode2();
        treeNode22.setNode(node);
        if (treeNode2.getItems() != null) {
            Iterator it = treeNode2.getItems().iterator();
            while (it.hasNext()) {
                TransferableNode transferableNode = (TransferableNode) it.next();
                treeNode22.addItem(transferableNode);
            }
        }
        if (treeNode2.getChildren() != null) {
            Iterator it2 = treeNode2.getChildren().iterator();
            while (it2.hasNext()) {
                TreeNode2 treeNodeCopyTree = copyTree((TreeNode2) it2.next());
                if (treeNodeCopyTree != null) {
                    treeNode22.addChild(treeNodeCopyTree);
                }
            }
        }
        return treeNode22;
    }

    /**
     * Joins displayTree's dump lines with newlines; a null displayTree returns a fixed message.
     */
    public String describeTree(boolean z) {
        if (this.displayTree == null) {
            return MESSAGES[5];
        }
        ArrayList arrayList = new ArrayList<>();
        this.displayTree.dump(arrayList, z, 0);
        return String.join("\n", arrayList);
    }

    /**
     * Static accessor that gives other package code the model's source tree.
     */
    static TreeNode2 srcTreeOf(FilteredTreeTableModel model) {
        return model.srcTree;
    }
}
