package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.treetable.TreeTableNode;

/**
 * A tree table that shows the elements of a dispatcher.
 * 
 * It rebuilds its tree when elements change and keeps its selection in sync
 * with the selection manager.
 */
@SuppressWarnings("serial")
public class PageTreeTable extends DndTreeTable implements ElementChangeListener,
        Refreshable, ActionListener, SearchResultListener {

    // The dispatcher this table is associated with.
    private ChangeDispatcher dispatcher = null;

    // Flag indicating that the table is updating.
    private boolean busy = false;

    // Index of the page column, or -1.
    private int pageColumn = -1;

    @Override
    public void setUpdating(boolean updating) {
        busy = updating;
    }

    // When true, suppresses reaction on element changes.
    @Override
    public boolean isUpdating() {
        return busy;
    }

    public int getPageColumn() {
        return pageColumn;
    }

    /**
     * Constructs a new PageTreeTable and installs the page cell renderer
     * on the page column, if the model has one.
     * 
     * @param dispatcher      The ChangeDispatcher associated with this table
     * @param model           The model for this table
     */
    public PageTreeTable(ChangeDispatcher dispatcher, FilteredTreeTableModel model, ConfigMap cm,
                         boolean useDefaultFont, int defaultTextSize,
                         ConfigMap ls, ConfigMap ch,
                         List<ConfigMap> keyStrokes, ConfigMap tm) {
        super(model, cm, useDefaultFont, defaultTextSize, ls, ch, keyStrokes, tm);
        final Diagnostics[] nsCache = MainFrame2.getNsCache();

        this.dispatcher = dispatcher;

        // Find page cell.
        String[] columnKeys = model.getColumnKeys();
        if (columnKeys != null) {
            int x = 0;
            if (nsCache == null) {
                // Without the cache the first key is checked before the bounds test.
                if (columnKeys[x].equals(lookupNames[0])) {
                    pageColumn = x;
                }
                x++;
            }
            for (; x < columnKeys.length; x++) {
                if (columnKeys[x].equals(lookupNames[0])) {
                    pageColumn = x;
                }
            }
        }

        if (getPageColumn() != -1) {
            PageCellRenderer rend = new PageCellRenderer(this);
            try {
                getColumnModel().getColumn(getPageColumn()).setCellRenderer(rend);
            } catch (Exception e) {
                Logs.logger.debug(Logs.describe(e));
            }
        }
    }

    /**
     * Called when the elements have been reset.
     * Rebuilds the tree and clears the selection.
     * 
     * @param event The ElementChangeEvent that triggered this method call
     */
    @Override
    public void elementsReset(final ElementChangeEvent event) {
        if (isUpdating()) {
            return;
        }
        loadData(dispatcher.buildTree(), true, true);
        // Gets the selection model and clears existing selection.
        TreeSelectionModel sel = getTreeSelectionModel();
        sel.removeSelectionPaths(sel.getSelectionPaths());
    }

    /**
     * Called when an element has been moved.
     * Repaints the table to reflect the changes.
     * 
     * @param event The ElementChangeEvent that triggered this method call
     */
    @Override
    public void elementMoved(ElementChangeEvent event) {
        if (isUpdating()) {
            return;
        }
        repaint();
    }

    /**
     * Called when an element has been updated.
     * Rebuilds the tree and selects the updated element.
     * 
     * @param event The ElementChangeEvent that triggered this method call
     */
    @Override
    public void elementUpdated(ElementChangeEvent event) {
        if (isUpdating()) {
            return;
        }
        Entity2 zone = (Entity2) event
                .getChange().getValue((Object) lookupNames[3]);
        if (zone == null) {
            return;
        }

        loadData(dispatcher.buildTree(), true, true);

        FilteredTreeTableModel model = getDndModel();
        // Gets the selection model and clears existing selection.
        final TreeSelectionModel sel = getTreeSelectionModel();
        sel.removeSelectionPaths(sel.getSelectionPaths());

        // Finds the node of the updated element in the new tree.
        TreeNode5 node = model.findNode((TreeItem) zone, null);
        if (node != null) {
            // Select the node.
            TreeTableNode[] path = model.getPathToRoot(node);
            final TreePath treePath = new TreePath(path);
            sel.addSelectionPath(treePath);
        }
    }

    @Override
    public void elementRemoved(ElementChangeEvent event) {
        if (isUpdating()) {
            return;
        }
        Entity2 df = (Entity2) event
                .getChange().getValue((Object) lookupNames[4]);
        if (df == null) {
            return;
        }

        loadData(dispatcher.buildTree(), true, true);
        // Gets the selection model and clears existing selection.
        TreeSelectionModel sel = getTreeSelectionModel();
        sel.removeSelectionPaths(sel.getSelectionPaths());
    }

    @Override
    public void elementAdded(ElementChangeEvent event) {
        if (isUpdating()) {
            return;
        }
        repaint();
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        final Diagnostics[] nsCache = MainFrame2.getNsCache();

        pressedPath = e.getNewLeadSelectionPath();
        if (pressedPath == null) {
            selectedNode = null;
            return;
        }

        selectedNode = (TreeNode5) pressedPath.getLastPathComponent();

        TreeItem ci = selectedNode.getNodeObject().getLevel();

        if (ci == null) {
            return;
        }

        if (ci instanceof ItemActions) {
            Entity2 zone = ((ItemActions) ci).getItem();
            // Suppress own reaction while the selection manager updates.
            setUpdating(true);
            SelectionManager.getInstance().selectItem(zone);

            setUpdating(false);
            if (nsCache != null) {
                return;
            }
        }

        // Clears the selection.
        setUpdating(true);
        SelectionManager.getInstance().clearSelection();
        setUpdating(false);
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    protected Runnable createRefreshTask() {
        return () -> {
        };
    }

    @Override
    protected void prepareChange() {
        if (SelectionManager.getInstance() != null) {
            SelectionManager.getInstance().clearSelection();
        }
    }

    // A left click on the already selected row in the column named by
    // lookupNames[1] stamps its item with the current date.
    @Override
    public void mousePressed(MouseEvent e) {
        // Node selected before the click.
        TreeNode5 node = selectedNode;
        super.mousePressed(e);
        // Checks for the left button.
        if (SwingUtilities.isLeftMouseButton(e)) {
            if (node == selectedNode) {
                // Gets the selected column.
                int col = getSelectedColumn();
                if (col > -1 && col < getColumnCount() - 1) {
                    // Get column name from the header.
                    String name = (String) getColumnModel()
                            .getColumn(col).getHeaderValue();
                    if (name.equals(LocalizedString.format(lookupNames[1]))) {
                        ContextMenuBuilder2 level =
                                (ContextMenuBuilder2) selectedNode.getUserObject()
                                        .getLevel();
                        BaseOverlay item = level != null
                                ? level.getNode()
                                : null;
                        if (item != null) {
                            item.setDate(new Date(), false);
                            item.setNew(false);
                            // Repaint the table.
                            repaint();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSearchResult(final SearchResults searchResults) {
        final ResultStatus status = searchResults.getStatus();
        switch (status) {
            case SELECTION_CHANGED:
                StructureTreePanel.fireSelection(searchResults, this, null, null);
                break;
            case UNDEFINED:
            case VIEW_CHANGED:
            case HOVER_CHANGED:
            default:
                break;
        }
    }

    /**
     * Shows the items of the selection selected in the tree, without passing them back to it; the tree follows the
     * selection's later changes as its search result listener.
     */
    public void setModel(SelectionManager selection) {
        TreeSelectionModel sel = getTreeSelectionModel();
        FilteredTreeTableModel model = getDndModel();
        if (selection == null || sel == null || model == null || !(model.getRoot() instanceof TreeNode5)) {
            return;
        }
        List<TreePath> paths = new java.util.ArrayList<>();
        for (Entity2 item : selection.getSelectedItems()) {
            TreeNode5 node = findItemNode((TreeNode5) model.getRoot(), item);
            if (node != null) {
                paths.add(new TreePath(model.getPathToRoot(node)));
            }
        }
        removeTreeSelectionListener(this);
        try {
            sel.setSelectionPaths(paths.toArray(new TreePath[0]));
        } finally {
            addTreeSelectionListener(this);
        }
        pressedPath = paths.isEmpty() ? null : paths.get(paths.size() - 1);
        selectedNode = pressedPath != null ? (TreeNode5) pressedPath.getLastPathComponent() : null;
    }

    /** The node under start (start included) whose row shows the item; null if none does. */
    private static TreeNode5 findItemNode(TreeNode5 start, Entity2 item) {
        TreeItem level = start.getNode() != null ? start.getNode().getLevel() : null;
        if (level instanceof ItemActions && ((ItemActions) level).getItem() == item) {
            return start;
        }
        java.util.Enumeration<?> children = start.children();
        while (children.hasMoreElements()) {
            TreeNode5 found = findItemNode((TreeNode5) children.nextElement(), item);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static final String[] lookupNames;

    private static final String decodedKey;

    // Decodes the lookup names from two length-prefixed blocks.
    static {
        String[] decoded = new String[5];
        int index = 0;
        String encoded = "";
        int length = encoded.length();
        int partLength = 15;
        int key = 36;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            decoded[index++] = dec(encoded.substring(pos, pos + partLength), key);
            pos += partLength;
            if (pos < length) {
                partLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // The second block uses another key.
            encoded = "";
            length = encoded.length();
            partLength = 4;
            key = 79;
            pos = -1;
            lastBlock = true;
        }
        lookupNames = decoded;
        decodedKey = lookupNames[2];
    }

    private static String dec(final String part, final int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        // At least one character is decoded.
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 78;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 120;
                    break;
                case 4:
                    mask = 63;
                    break;
                case 5:
                    mask = 8;
                    break;
                default:
                    mask = 27;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
