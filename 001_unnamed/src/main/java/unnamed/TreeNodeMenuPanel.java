package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import unnamed.Point2;

public class TreeNodeMenuPanel extends DndTreeTable
        implements ModelListener3, Refreshable, ActionListener {

    private static final String COLUMN_KEY;
    private static final String[] STRINGS;

    // Decodes the class's string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u000f';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 42;
                        break;
                    case 1:
                        key = 34;
                        break;
                    case 2:
                        key = 80;
                        break;
                    case 3:
                        key = 11;
                        break;
                    case 4:
                        key = 20;
                        break;
                    case 5:
                        key = 68;
                        break;
                    default:
                        key = 70;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (33 ^ key));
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
        COLUMN_KEY = STRINGS[0];
    }

    private ProjectModel controller;

    /** While true, the model event callbacks do nothing. */
    private boolean disabled = false;

    @Override
    public void setUpdating(boolean v) {
        this.disabled = v;
    }

    @Override
    public boolean isUpdating() {
        return disabled;
    }

    private int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public TreeNodeMenuPanel(ProjectModel controller, FilteredTreeTableModel treeTableModel, String[] tree, ConfigMap treeIcons, boolean tree1, int tree2, ConfigMap tree3, ConfigMap tree4, ArrayList<ConfigMap> tree5, ConfigMap tree7) {
        super(treeTableModel, treeIcons, tree1, tree2, tree3, tree4, tree5, tree7);
        String marker = ColumnView.getMarker();
        this.controller = null;
        String[] columns = treeTableModel.getColumnKeys();
        if (columns != null) {
            // with a marker the first column is compared before the bound is checked
            for (int i = 0; (marker != null && i == 0) || i < columns.length; i++) {
                if (columns[i].equals(STRINGS[1]))
                    selectedIndex = i;
            }
        }
        this.controller = controller;
    }

    public TreeNodeMenuPanel(ProjectModel controller, FilteredTreeTableModel treeTableModel, TreeCellRenderer navigate, int barfHandler) {
        super(treeTableModel, navigate, barfHandler);
        String marker = ColumnView.getMarker();
        selectedIndex = -1;
        this.controller = null;
        String[] columns = treeTableModel.getColumnKeys();
        if (columns != null) {
            // with a marker the first column is compared before the bound is checked
            for (int i = 0; (marker != null && i == 0) || i < columns.length; i++) {
                if (columns[i].equals(STRINGS[0]))
                    selectedIndex = i;
            }
        }
        this.controller = controller;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        if ((pressedPath = e.getNewLeadSelectionPath()) == null) {
            selectedNode = null;
        } else {
            selectedNode = (TreeNode5) pressedPath.getLastPathComponent();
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

    @Override
    protected void prepareChange() {
        if (SelectionManager.getInstance() != null)
            SelectionManager.getInstance().clearSelection();
    }

    @Override
    protected Runnable createRefreshTask() {
        return () -> {};
    }

    @Override
    public void onNodeAdded(EventPayload payload) {
        if (isUpdating()) {
            return;
        }
        loadData(controller.getView(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }

    @Override
    public void onNodeRenamed(EventPayload payload) {
        if (isUpdating()) {
            return;
        }
        repaint();
    }

    @Override
    public void onNodeUpdated(EventPayload payload) {
        if (isUpdating()) {
            return;
        }
        loadData(controller.getView(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }

    @Override
    public void onNodeRemoved(EventPayload payload) {
        if (isUpdating()) {
            return;
        }
        loadData(controller.getView(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }

    @Override
    public void onNodeMoved(EventPayload payload) {
        if (isUpdating()) {
            return;
        }
        loadData(controller.getView(), true, true);
        TreeSelectionModel selectionModel = getTreeSelectionModel();
        selectionModel.removeSelectionPaths(selectionModel.getSelectionPaths());
    }

     @Override
     public void mousePressed(MouseEvent e) {
        String marker = ColumnView.getMarker();
        super.mousePressed(e);
        Point2 mousePoint = new Point2(e.getX(), e.getY());
        int selectedRow = getSelectedRow();
        getSelectedColumn();

        switch (e.getButton()){
            // Left mouse
            case MouseEvent.BUTTON1:
                if(marker == null){
                    return;
                }
            //Right mouse
            case MouseEvent.BUTTON3:
                TreePath relocateFrom = getPathForRow(selectedRow);
                if(relocateFrom !=null) {
                    TreeNode5 conversion = (TreeNode5) relocateFrom.getLastPathComponent();
                    TransferableNode node = conversion.getTransferableNode();
                    if (node.getContent() instanceof DataNode3) {
                        DataNode3 item = (DataNode3) node.getContent();
                        ColumnView data = item.getData();
                        if (data != null) {
                            new MouseTarget(e.getComponent(), data, (int) mousePoint.x, (int) mousePoint.y).dispatch();
                        }
                    }
                }
            default:
                return;
    }
  }
}
