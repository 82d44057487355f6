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
 * A tree table that shows the items of a model tracker.
 * 
 * It rebuilds its tree when the model changes and keeps its selection in sync
 * with the selection manager.
 */
@SuppressWarnings("serial")
public class DocumentTreeTable extends DndTreeTable implements ModelListener2,
        Refreshable, ActionListener, SearchResultListener {

    // The tracker.
    private ModelTracker tracker = null;
    // When true, suppresses reaction on tree model updates.
    private boolean busy = false;

    @Override
    public void setUpdating(boolean updating) {
        busy = updating;
    }

    // When true, suppresses reaction on tree model updates.
    @Override
    public boolean isUpdating() {
        return busy;
    }

    // Index of the page column, or -1.
    private int pageColumn = -1;

    public int getPageColumn() {
        return pageColumn;
    }

    /**
     * Creates a new DocumentTreeTable and installs the page cell renderer
     * on the page column, if the model has one.
     * 
     * @param tracker         The model tracker for this table
     * @param model           The tree table model that provides data to this table
     */
    public DocumentTreeTable(ModelTracker tracker, FilteredTreeTableModel model, ConfigMap cm,
                             boolean useDefaultFont, int defaultTextSize,
                             ConfigMap ls, ConfigMap ch,
                             List<ConfigMap> keyStrokes, ConfigMap tm) {
        super(model, cm, useDefaultFont, defaultTextSize, ls, ch, keyStrokes, tm);
        final int MODE = ToolbarPanel.getMode();

        // Find page cell.
        String[] names = model.getColumnKeys();
        if (names != null) {
            int x = 0;
            if (MODE != 0) {
                // In this mode the first key is checked before the bounds test.
                if (names[x].equals(lookupNames[3])) pageColumn = x;
                x++;
            }
            for (; x < names.length; x++) {
                if (names[x].equals(lookupNames[3])) pageColumn = x;
            }
        }

        this.tracker = tracker;
        if (getPageColumn() != -1) {
            PageCellRenderer rend = new PageCellRenderer(this);
            try {
                getColumnModel().getColumn(getPageColumn()).setCellRenderer(rend);
            } catch (Exception e) {
                Logs.logger.debug(Logs.describe(e));
            }
        }
    }

    @Override
    public void onItemMoved(final ModelEvent modelEvent) {
        if (isUpdating()) {
            return;
        }
        // Rebuilds the tree.
        loadData(tracker.buildTree(), true, true);
        // Gets the selection model and clears existing selection.
        final TreeSelectionModel sel = getTreeSelectionModel();
        sel.removeSelectionPaths(sel.getSelectionPaths());
    }

    @Override
    public void onStructureChanged(final ModelEvent modelEvent) {
        if (isUpdating()) {
            return;
        }
        repaint();
    }

    @Override
    public void onItemRemoved(final ModelEvent modelEvent) {
        if (isUpdating()) {
            return;
        }
        BaseOverlay cd = (BaseOverlay) modelEvent.getPayload().get((Object) lookupNames[2]);
        if (cd == null) {
            return;
        }
        // Load TreeTable model data.
        loadData(tracker.buildTree(), true, true);

        FilteredTreeTableModel model = getDndModel();

        // Gets the selection model and clears existing selection.
        final TreeSelectionModel sel = getTreeSelectionModel();
        sel.removeSelectionPaths(sel.getSelectionPaths());

        // Finds the node of the item in the new tree.
        TreeNode5 node = model.findNode(cd, null);
        if (node != null) {
            // Select the node.
            TreeTableNode[] path = model.getPathToRoot(node);
            final TreePath treePath = new TreePath(path);
            sel.addSelectionPath(treePath);
        }
    }

    @Override
    public void onItemChanged(final ModelEvent modelEvent) {
        if (isUpdating()) {
            return;
        }

        BaseOverlay section = (BaseOverlay) modelEvent.getPayload().get((Object) lookupNames[1]);
        if (section == null) {
            return;
        }

        // Rebuilds the tree.
        loadData(tracker.buildTree(), true, true);
        // Gets the selection model and clears existing selection.
        final TreeSelectionModel sel = getTreeSelectionModel();
        sel.removeSelectionPaths(sel.getSelectionPaths());
    }

    @Override
    public void onItemAdded(final ModelEvent modelEvent) {
        if (isUpdating()) {
            return;
        }
        repaint();
    }

    @Override
    public void valueChanged(final TreeSelectionEvent e) {
        final int MODE = ToolbarPanel.getModeCode();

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

        if (ci instanceof ContextMenuBuilder2) {
            BaseOverlay node = ((ContextMenuBuilder2) ci).getNode();

            // Suppress own reaction while the selection manager updates.
            setUpdating(true);
            SelectionManager.getInstance().selectItem(node);

            setUpdating(false);
            if (MODE != 0) {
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
    // lookupNames[0] raises the version of its item and stamps it with the current date.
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
                    if (name.equals(LocalizedString.format(lookupNames[0]))) {
                        ContextMenuBuilder2 level =
                                (ContextMenuBuilder2) selectedNode.getUserObject()
                                        .getLevel();
                        BaseOverlay item = level != null
                                ? level.getNode()
                                : null;
                        if (item != null) {
                            // Set the version and date, then repaint.
                            item.setVersion(item.getVersion() + 1);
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

    private static final String[] lookupNames;

    private static final String decodedKey;

    // Decodes the lookup names from two length-prefixed blocks.
    static {
        String[] decoded = new String[5];
        int index = 0;
        String encoded = "";
        int length = encoded.length();
        int partLength = 31;
        int key = 108;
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
            partLength = 15;
            key = 32;
            pos = -1;
            lastBlock = true;
        }
        lookupNames = decoded;
        decodedKey = lookupNames[4];
    }

    private static String dec(final String part, final int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        // At least one character is decoded.
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 94;
                    break;
                case 4:
                    mask = 120;
                    break;
                case 5:
                    mask = 78;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
