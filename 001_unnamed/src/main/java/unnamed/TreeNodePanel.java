/*
 * A Swing tree-table panel that shows the tree built by a NodeTree2 controller and reacts to its
 * tree events. Most structural events reload the whole tree through refreshTree, which calls
 * buildTree, hands the result to loadData and then drops every selected path; onEvent23 only
 * repaints, and many handlers do nothing. A shared updating flag lets callers mute all of these
 * callbacks while they change the tree themselves. Mouse presses on column 2 open a MouseTarget
 * for rows whose item source is an ActionProvider. selectNode finds the rows backed by a given
 * LabeledItem, selects and expands them, and then switches the main frame's tab.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import unnamed.Point2;

public class TreeNodePanel extends DndTreeTable
        implements SequenceListener, Refreshable, ActionListener {

    private static final String COLUMN_KEY;
    private static final String[] STRINGS;

    // Decodes the class's string table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\f';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 95;
                        break;
                    case 1:
                        key = 126;
                        break;
                    case 2:
                        key = 103;
                        break;
                    case 3:
                        key = 28;
                        break;
                    case 4:
                        key = 86;
                        break;
                    case 5:
                        key = 123;
                        break;
                    default:
                        key = 44;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (55 ^ key));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        STRINGS = decoded;
        // COLUMN_KEY is the same string that the second constructor searches the column keys for.
        COLUMN_KEY = STRINGS[1];
    }

    /**
     * Source of the tree; every reload goes through its buildTree, so the event callbacks need it
     * to be set.
     */
    private NodeTree2 controller = null;

    /** While true, the tree event callbacks do nothing. */
    private boolean disabled = false;

    /**
     * While true, every callback that checks isUpdating returns at once, so batch changes do not
     * cause repeated reloads; setting it back to false does not replay the events that were
     * skipped.
     */
    @Override
    public void setUpdating(boolean v) {
        this.disabled = v;
    }

    @Override
    public boolean isUpdating() {
        return disabled;
    }

    /**
     * Index of the last column whose key matches the searched string. It stays -1 when nothing
     * matches or the model reports no column keys.
     */
    private int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The column scan keeps overwriting selectedIndex, so with duplicate keys the last match wins:
     * keys [a, x, b, x] searched for x give 3. The registry is read before the end of this
     * constructor replaces it, so the scan sees the earlier value.
     */
    public TreeNodePanel(NodeTree2 controller, FilteredTreeTableModel treeTableModel, String[] tree, ConfigMap treeIcons, boolean tree1, int tree2, ConfigMap tree3, ConfigMap tree4, ArrayList<ConfigMap> tree5, ConfigMap tree7) {
        super(treeTableModel, treeIcons, tree1, tree2, tree3, tree4, tree5, tree7);
        Diagnostics[] registry = ExportRecord.getRegistry();
        String[] columns = treeTableModel.getColumnKeys();
        if (columns != null) {
            // without a registry the first column is compared before the bound is checked
            for (int i = 0; (registry == null && i == 0) || i < columns.length; i++) {
                if (columns[i].equals(STRINGS[2]))
                    selectedIndex = i;
            }
        }
        this.controller = controller;
        // A fresh four-slot registry is installed only when Diagnostics reports no current
        // instance.
        if (Diagnostics.getCurrent() == null) {
            ExportRecord.setRegistry(new Diagnostics[4]);
        }
    }

    /**
     * Unlike the first constructor, this one searches for STRINGS[1] and never touches the
     * registry.
     */
    public TreeNodePanel(NodeTree2 controller, FilteredTreeTableModel treeTableModel, TreeCellRenderer navigate, int barfHandler) {
        super(treeTableModel, navigate, barfHandler);
        Diagnostics[] registry = ExportRecord.getRegistry();
        selectedIndex = -1;
        String[] columns = treeTableModel.getColumnKeys();
        if (columns != null) {
            // without a registry the first column is compared before the bound is checked
            for (int i = 0; (registry == null && i == 0) || i < columns.length; i++) {
                if (columns[i].equals(STRINGS[1]))
                    selectedIndex = i;
            }
        }
        this.controller = controller;
    }

    /**
     * Does the same reload and selection clearing as refreshTree.
     */
    @Override
    public void onEvent22(TreeEvent evt) {
        if (isUpdating()) {
            return;
        }
        loadData(controller.buildTree(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }

    /**
     * Redraws the current rows only, without rebuilding the tree.
     */
    @Override
    public void onEvent23(TreeEvent evt) {
        if (isUpdating()) {
            return;
        }
        this.repaint();
    }

    /**
     * Stores the new lead path and its node in the inherited fields pressedPath and selectedNode;
     * a cleared selection sets both to null.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        if ((pressedPath = e.getNewLeadSelectionPath()) == null) {
            selectedNode = null;
        } else {
            selectedNode = (TreeNode5) pressedPath.getLastPathComponent();
            // The result of this call is not used.
            controller.getContext();
            NodeContent item = selectedNode.getTransferableNode().getContent();
            if (item == null)
                return;
            if (item instanceof SegmentNode) {
                ((SegmentNode) item).getSegment();
            }
        }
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
    public void actionPerformed(ActionEvent evt) {
    }

    /**
     * Clears the shared SelectionManager selection before a change, but only when an instance
     * exists.
     */
    @Override
    protected void prepareChange() {
        if (SelectionManager.getInstance() != null)
            SelectionManager.getInstance().clearSelection();
    }

    /**
     * The returned task does nothing when run.
     */
    @Override
    protected Runnable createRefreshTask() {
        return () -> {};
    }

    /**
     * onEvent1, 2, 3, 4, 7 and 8 all rebuild the tree through refreshTree unless updates are
     * muted.
     */
    @Override
    public void onEvent1(TreeEvent payload) {
        if (isUpdating()) {
            return;
        }
        refreshTree();
    }

    @Override
    public void onEvent3(TreeEvent payload) {
        if (isUpdating()) {
            return;
        }
        refreshTree();
    }

    @Override
    public void onEvent6(TreeEvent evt) {
    }

    @Override
    public void onEvent7(TreeEvent payload) {
        if (isUpdating()) {
            return;
        }
        refreshTree();
    }

    @Override
    public void onEvent8(TreeEvent payload) {
        if (isUpdating()) {
            return;
        }
        refreshTree();
    }

    @Override
    public void onEvent4(TreeEvent payload) {
        if (isUpdating()) {
            return;
        }
        refreshTree();
    }

    /**
     * Rebuilds the tree and clears the selection.
     */
    private void refreshTree() {
        loadData(controller.buildTree(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }

    /**
     * Returns without any change when either argument is null.
     */
    public void selectNode(MainFrame actionContext, LabeledItem and) {
        Diagnostics[] registry = ExportRecord.getRegistry();
        if (and == null) {
            return;
        }
        if (actionContext == null) {
            return;
        }
        // without a registry the first row is visited before the bound is checked
        for (int j = 0; (registry == null && j == 0) || j < getRowCount(); j++) {
            TreePath path = getPathForRow(j);
            TreeNode5 node = (TreeNode5) path.getLastPathComponent();
            TransferableNode ch = node.getTransferableNode();
            if (ch.getContent() instanceof TreeNode10) {
                ExportRecord n = ((TreeNode10) ch.getContent()).getItem();
                if (n.getSource() == and) {
                    // Selects the row range from 1 to j, so for j = 4 rows 1 to 4 end up selected.
                    setRowSelectionInterval(1, j);
                    expandPath(path);
                    if (registry != null) {
                        break;
                    }
                }
            }
        }
        // The tab index is looked up in the frame's map under STRINGS[0] and unboxed from an
        // Integer.
        HashMap tab = actionContext.getTabIndexes();
        actionContext.getTabs().setSelectedIndex((Integer)tab.get(STRINGS[0]));
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The superclass handles the press first, so the row and column read below reflect the
        // selection after this click.
        super.mousePressed(e);
        Point2 mousePoint = new Point2(e.getX(), e.getY());
        int currentSelectedRow = getSelectedRow();
        Diagnostics[] registry = ExportRecord.getRegistry();
        int currentSelectedCol = getSelectedColumn();
        TreePath clipProjectNode = null;
        switch (e.getButton()) {
            case MouseEvent.BUTTON1:
                // With a registry a left click does nothing. Without one it falls through and is
                // handled like a right click.
                if (registry != null) {
                    return;
                }
                // without a registry a left click is handled like a right click
            case MouseEvent.BUTTON3:
                clipProjectNode = getPathForRow(currentSelectedRow);
                TreeNode5 conversion = (TreeNode5) clipProjectNode .getLastPathComponent();
                TransferableNode node = conversion.getTransferableNode();
                if (!(node.getContent() instanceof TreeNode10)) {
                    return;
                }
                TreeNode10 item = (TreeNode10) node.getContent();
                // Only clicks in column 2 open the action target.
                if (currentSelectedCol != 2)
                    return;
                LabeledItem nodeItem = item.getItem().getSource();
                // Example: a right click at (40, 12) on a column-2 cell whose item source is an
                // ActionProvider dispatches a MouseTarget for that provider at x 40, y 12 on the
                // clicked component.
                if (nodeItem instanceof ActionProvider provider) {
                    new MouseTarget(e.getComponent(), provider,(int) mousePoint.x,(int) mousePoint.y).dispatch();
                }
                break;
            default:
                return;
        }
    }

    @Override
    public void onEvent2(TreeEvent evt) {
        if (isUpdating()) {
            return;
        }
        refreshTree();
    }

    /**
     * These handlers, like onEvent6, deliberately ignore their events and neither reload nor
     * repaint.
     */
    @Override
    public void onEvent9(TreeEvent evt) {
    }

    @Override
    public void onEvent10(TreeEvent evt) {
    }

    @Override
    public void onEvent12(TreeEvent evt) {
    }

    @Override
    public void onEvent13(TreeEvent evt) {
    }

    @Override
    public void onEvent14(TreeEvent evt) {
    }

    @Override
    public void onEvent15(TreeEvent evt) {
    }

    @Override
    public void onEvent11(TreeEvent evt) {
    }

    @Override
    public void onEvent5(TreeEvent evt) {
    }

    @Override
    public void onEvent16(TreeEvent evt) {
    }

    @Override
    public void onEvent17(TreeEvent evt) {
    }

    @Override
    public void onEvent18(TreeEvent evt) {
    }

    @Override
    public void onEvent19(TreeEvent evt) {
    }

    @Override
    public void onEvent20(TreeEvent evt) {
    }

    @Override
    public void onEvent21(TreeEvent evt) {
    }
}
