/*
 * Shows a document model as a tree table and rebuilds it from a fresh `source.createSnapshot()`
 * when the model reports a refresh, addition, removal or change, then clears the tree selection.
 * While `suspended` is true, those listener methods and `onUpdated` return at once. A mouse press
 * finds the row's node and passes any `ActiveModel` wrapper of an `Item` to the
 * `SelectionManager`. It then dispatches a `MouseTarget` chosen by node type and column. The
 * static string table feeds the constructor's column search (`keys[0]`) and `selectNode`'s tab
 * choice (`keys[2]`).
 */
package unnamed;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import geometry.Point3;

public class ProjectTree extends DndTreeTable implements ModelListener4, Refreshable, ActionListener {

    /**
     * Setting true makes `onRefresh`, `onUpdated`, `onAdded`, `onRemoved` and `onChanged` return
     * without touching the view; `onCleared` does nothing either way.
     */
    @Override
    public void setUpdating(boolean b) {
        suspended = b;
    }

    @Override
    public boolean isUpdating() {
        return suspended;
    }
    /**
     * Stays -1 when the model gives no column keys or none equals `keys[0]`; if several match, the
     * last one wins.
     */
    public int getKeyIndex() {
        return keyIndex;
    }
    public ProjectTree(DocumentModel model, FilteredTreeTableModel treeTableModel, String[] headers, ConfigMap cellRenderers, boolean treeExpandController, int expandOnColumn, ConfigMap cellEditors, ConfigMap cellTips, ArrayList<ConfigMap> tableMouseHandlers, ConfigMap treeMouseHandlers) {
        super(treeTableModel, cellRenderers, treeExpandController, expandOnColumn, cellEditors, cellTips, tableMouseHandlers, treeMouseHandlers);
        // The flag only decides whether the loop starts with a bounds step or a compare step.
        int flag = BaseItem.getBranchFlag();
        this.source = null;
        this.suspended = false;
        this.keyIndex = -1;
        String[] columnNames = treeTableModel.getColumnKeys();
        if (columnNames != null) {
            int i = 0;
            // with a non-zero flag the first column is compared before the bounds check
            boolean checkBounds = flag == 0;
            // `checkBounds` alternates a bounds step and a compare step, so each index is compared
            // once. For example, columns {a, b} with `keys[0]` equal to b give `keyIndex` 1.
            while (true) {
                if (checkBounds) {
                    if (i >= columnNames.length) {
                        break;
                    }
                    checkBounds = false;
                } else {
                    if (columnNames[i].equals(keys[0])) {
                        this.keyIndex = i;
                    }
                    i++;
                    checkBounds = true;
                }
            }
        }
        // `source` is assigned only here, so it is still null while the superclass constructor
        // runs.
        this.source = model;
    }

    public void selectNode(MainFrame mainFrame, BaseItem node) {
        // A non-zero flag stops the scan at the first matching row; with zero, scanning continues
        // and later matches select again.
        int loopFlag = BaseItem.getLoopFlag();
        if (node == null || mainFrame == null) {
            return;
        }
        int i = 0;
        // with a zero flag the first row is visited before the bounds check
        boolean checkBounds = loopFlag != 0;
        while (true) {
            if (checkBounds) {
                // `getRowCount()` is read on every bounds step, so rows added by `expandPath` are
                // also visited.
                if (i >= getRowCount()) {
                    break;
                }
                checkBounds = false;
                continue;
            }
            TreePath rowPath = getPathForRow(i);
            TransferableNode nodeData = ((TreeNode5) rowPath.getLastPathComponent()).getData();
            match: {
                if (nodeData.getLevel() instanceof Bond) {
                    if ((Bond) nodeData.getLevel() != node) {
                        break match;
                    }
                    // Selects the inclusive range from row 1 to row i, e.g. i = 4 selects rows 1
                    // to 4, then expands the match.
                    setRowSelectionInterval(1, i);
                    expandPath(rowPath);
                    if (loopFlag != 0) {
                        break;
                    }
                }
                if ((nodeData.getLevel() instanceof Item) && (Item) nodeData.getLevel() == node) {
                    setRowSelectionInterval(1, i);
                    expandPath(rowPath);
                    if (loopFlag != 0) {
                        break;
                    }
                }
            }
            i++;
            checkBounds = true;
        }
        // Runs whether or not any row matched; the map must hold an `Integer` under `keys[2]`, or
        // the unboxing throws.
        HashMap map = mainFrame.getTabIndexes();
        mainFrame.getTabs().setSelectedIndex(((Integer) map.get(keys[2])).intValue());
    }

    @Override
    public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
        // The lead path of the new selection becomes `pressedPath`, and its last component becomes
        // `selectedNode`; both are null once the selection is empty.
        this.pressedPath = treeSelectionEvent.getNewLeadSelectionPath();
        if (this.pressedPath == null) {
            this.selectedNode = null;
        } else {
            this.selectedNode = (TreeNode5) this.pressedPath.getLastPathComponent();
        }
    }

    /**
     * Action events are received and ignored, as are the key events below.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
    }

    @Override
    protected Runnable createRefreshTask() {
        // The refresh task does nothing when run.
        return () -> {
        };
    }

    @Override
    protected void prepareChange() {
        // The null check lets this run before the `SelectionManager` singleton exists.
        if (SelectionManager.getInstance() != null) {
            SelectionManager.getInstance().clearSelection();
        }
    }

    @Override
    public void onRefresh(EventPayload2 event) {
        if (isUpdating()) {
            return;
        }
        // Reloads the whole tree from a new snapshot, then drops every selected path so no
        // selection points at rows of the replaced tree; `onAdded`, `onRemoved` and `onChanged` do
        // the same.
        loadData(this.source.createSnapshot(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }

    @Override
    public void onUpdated(EventPayload2 event) {
        if (isUpdating()) {
            return;
        }
        // An update only redraws cells; the tree structure is not rebuilt.
        repaint();
    }

    @Override
    public void onAdded(EventPayload2 event) {
        if (isUpdating()) {
            return;
        }
        loadData(this.source.createSnapshot(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }

    @Override
    public void onRemoved(EventPayload2 event) {
        if (isUpdating()) {
            return;
        }
        loadData(this.source.createSnapshot(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }

    /**
     * Ignored even when not suspended, so rows stay until another event reloads.
     */
    @Override
    public void onCleared(EventPayload2 event) {
    }

    @Override
    public void onChanged(EventPayload2 event) {
        if (isUpdating()) {
            return;
        }
        loadData(this.source.createSnapshot(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        int flag = BaseItem.getBranchFlag();
        // Holds the press coordinates; its x and y are cast to int for each `MouseTarget`.
        Point3 clickPoint = new Point3(evt.getX(), evt.getY());
        Point point = new Point(evt.getX(), evt.getY());
        int row = rowAtPoint(point);
        int column = columnAtPoint(point);
        TreePath rowPath = getPathForRow(row);
        // A press where the table gives no row path is ignored.
        if (rowPath == null) {
            return;
        }
        TransferableNode nodeData = ((TreeNode5) rowPath.getLastPathComponent()).getData();
        // This runs before the button check, so any button, even one rejected below, updates the
        // `SelectionManager`.
        if (nodeData.getLevel() instanceof Item) {
            EligibilityWrapper component = ((Item) nodeData.getLevel()).getWrapper();
            if (component instanceof ActiveModel) {
                SelectionManager.getInstance().selectItem((ActiveModel) component);
            }
        }
        // The right button always continues, the left only when the branch flag is non-zero, and
        // any other button stops here.
        switch (evt.getButton()) {
            case MouseEvent.BUTTON1:
                if (flag == 0) {
                    return;
                }
                break;
            case MouseEvent.BUTTON3:
                break;
            default:
                return;
        }
        // In column 3 a `Bond` dispatches to its source if that is an `ActionProvider`, else
        // stops. Column 0 dispatches to the bond itself, and other columns stop. After a column 3
        // dispatch with a non-zero flag, the column != 0 test still returns.
        if (nodeData.getLevel() instanceof Bond) {
            Bond connector = (Bond) nodeData.getLevel();
            if (column == 3) {
                if (!(connector.getSource() instanceof ActionProvider newSource)) {
                    return;
                }
                new MouseTarget(evt.getComponent(), newSource, (int) clickPoint.x, (int) clickPoint.y).dispatch();
                if (flag == 0) {
                    return;
                }
            }
            if (column != 0) {
                return;
            }
            new MouseTarget(evt.getComponent(), connector, (int) clickPoint.x, (int) clickPoint.y).dispatch();
            if (flag == 0) {
                return;
            }
        }
        // Columns 0, 1 and 2 target the item, its wrapper and its view; the column matches at most
        // one test, so a press dispatches at most once here.
        if (nodeData.getLevel() instanceof Item) {
            Item newSource2 = (Item) nodeData.getLevel();
            if (column == 0) {
                new MouseTarget(evt.getComponent(), newSource2, (int) clickPoint.x, (int) clickPoint.y).dispatch();
                if (flag == 0) {
                    return;
                }
            }
            if (column == 1) {
                EligibilityWrapper node = newSource2.getWrapper();
                if (node == null) {
                    return;
                }
                new MouseTarget(evt.getComponent(), node, (int) clickPoint.x, (int) clickPoint.y).dispatch();
                if (flag == 0) {
                    return;
                }
            }
            if (column == 2) {
                ColumnView renderer = newSource2.getView();
                if (renderer != null) {
                    new MouseTarget(evt.getComponent(), renderer, (int) clickPoint.x, (int) clickPoint.y).dispatch();
                }
            }
        }
    }
    /**
     * Three strings from the static block: index 0 names the key column, index 1 is copied to
     * `lookupKey`, index 2 selects a tab.
     */
    private static final String[] keys;

    /**
     * The model whose snapshots are loaded on each reload event.
     */
    private DocumentModel source;
    private boolean suspended;
    private int keyIndex;
    private static final String lookupKey;

    // decodes the string table
    static {
        // Holds at most three strings; `count` indexes it.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int length = packed.length();
        // The first chunk is 15 characters long; later chunk lengths are read from `packed`.
        char chunkLength = 15;
        int offset = -1;
        while (true) {
            // Starting at -1 and incrementing on each pass makes the first chunk begin at 0 and
            // each later chunk begin one past its length character.
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do {
                int key;
                // The key cycles through seven values by position in the chunk; at position 8, 8 %
                // 7 = 1 gives key 14, and the applied mask is 47 ^ 14 = 33.
                switch (j % 7) {
                    case 0:
                        key = 60;
                        break;
                    case 1:
                        key = 14;
                        break;
                    case 2:
                        key = 17;
                        break;
                    case 3:
                        key = 30;
                        break;
                    case 4:
                        key = 68;
                        break;
                    case 5:
                        key = 92;
                        break;
                    default:
                        key = 13;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (47 ^ key));
                j++;
            } while (j < chars.length);
            // Interning makes each entry the shared canonical instance of its text.
            decoded[count++] = new String(chars).intern();
            // The loop ends once the offset passes the packed text; otherwise the character at the
            // offset gives the next chunk's length.
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        keys = decoded;
        // `lookupKey` is the same string object as `keys[1]`.
        lookupKey = keys[1];
    }

}
