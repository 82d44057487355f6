package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import geometry.Point3;
import org.jdesktop.swingx.JXTreeTable;

public class TreeTablePanel
        extends DndTreeTable
        implements ElementListener, Refreshable, ActionListener {

    private ElementTree source = null;

    private boolean disabled = false;

    @Override
    public void setUpdating(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public boolean isUpdating() {
        return disabled;
    }

    private int matchIndex = -1;

    public int getMatchIndex() {
        return matchIndex;
    }

    public TreeTablePanel(
            ElementTree source,
            FilteredTreeTableModel model,
            String[] names,
            ConfigMap config,
            boolean flag,
            int index,
            ConfigMap firstConfig,
            ConfigMap secondConfig,
            ArrayList<ConfigMap> configs,
            ConfigMap lastConfig) {
        super(model, config, flag, index, firstConfig, secondConfig, configs, lastConfig);

        String[] flags = ActivityElement.getStrings();

        String[] keys = model.getColumnKeys();
        if (keys != null) {
            // without flags the first key is read before the bound check
            int i = 0;
            boolean bounded = flags != null;
            while (!bounded || i < keys.length) {
                if (keys[i].equals(strings[1]))
                    matchIndex = i;
                i++;
                bounded = true;
            }
        }

        this.source = source;
    }

    public TreeTablePanel(
            ElementTree source,
            FilteredTreeTableModel model,
            TreeCellRenderer renderer,
            int index) {
        super(model, renderer, index);

        String[] flags = ActivityElement.getStrings();

        String[] keys = model.getColumnKeys();
        if (keys != null) {
            // without flags the first key is read before the bound check
            int i = 0;
            boolean bounded = flags != null;
            while (!bounded || i < keys.length) {
                if (keys[i].equals(strings[3]))
                    matchIndex = i;
                i++;
                bounded = true;
            }
        }

        this.source = source;
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        pressedPath = event.getNewLeadSelectionPath();

        if(pressedPath == null) {
            selectedNode = null;
            return;
        }

        selectedNode = (TreeNode5) pressedPath.getLastPathComponent();
    }

    @Override
    public void keyPressed(KeyEvent event) {
    }

    @Override
    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }

    @Override
    protected void prepareChange() {
        if (SelectionManager.getInstance() != null)
            SelectionManager.getInstance().clearSelection();
    }

    @Override
    public void treeChanged(DefaultDocument source) {
        if (isUpdating())
            return;

        loadData(this.source.snapshot(), true, true);
        TreeSelectionModel treeSelectionModel = getTreeSelectionModel();
        treeSelectionModel.removeSelectionPaths(treeSelectionModel.getSelectionPaths());
    }

    @Override
    public void elementChanged(DefaultDocument source) {
        if (isUpdating())
            return;

        repaint();
    }

    @Override
    public void elementAdded(DefaultDocument source) {
        if (isUpdating())
            return;

        loadData(this.source.snapshot(), true, true);
        TreeSelectionModel treeSelectionModel = getTreeSelectionModel();
        treeSelectionModel.removeSelectionPaths(treeSelectionModel.getSelectionPaths());
    }

    @Override
    public void elementRemoved(DefaultDocument source) {
        if (isUpdating())
            return;

        loadData(this.source.snapshot(), true, true);
        TreeSelectionModel treeSelectionModel = getTreeSelectionModel();
        treeSelectionModel.removeSelectionPaths(treeSelectionModel.getSelectionPaths());
    }

    @Override
    public void treeRefreshed(DefaultDocument source) {
        if (isUpdating())
            return;

        loadData(this.source.snapshot(), true, true);
        TreeSelectionModel treeSelectionModel = getTreeSelectionModel();
        treeSelectionModel.removeSelectionPaths(treeSelectionModel.getSelectionPaths());
    }

    public void revealItem(MainFrame mainFrame, Entity2 item) {
        if (item == null || mainFrame == null) return;

        revealNode(mainFrame, mainFrame.getSession().findElement(item));
    }

    public void revealNode(MainFrame mainFrame, ActivityElement node) {
        String[] flags = ActivityElement.getStrings();

        if (node == null || mainFrame == null) return;

        mainFrame.getSession();
        // without flags the first row is read before the bound check and the search does not stop at a match
        int i = 0;
        boolean bounded = flags != null;
        while (!bounded || i < getRowCount()) {
            TreePath path = getPathForRow(i);
            TransferableNode newNode = ((TreeNode5) path.getLastPathComponent()).getTransferableNode();
            if (newNode.getLevel() instanceof ElementNode) {
                ActivityElement content = ((ElementNode) newNode.getLevel()).getContent();

                if (content == node) {
                    setRowSelectionInterval(1, i);
                    expandPath(path);
                    if (flags != null)
                        break;
                }
            }
            i++;
            bounded = true;
        }

        HashMap map = mainFrame.getTabIndexes();
        mainFrame.getTabs().setSelectedIndex((Integer) map.get(strings[2]));
    }

    public void showTreeDialog(Project project, Entity2 item) {
        String[] flags = ActivityElement.getStrings();

        TreeNode root = new TreeNode(new RootNode2(), false, false);
        CheckableTreeTableModel model = new CheckableTreeTableModel(root);

        root = model.getRootNode();

        // without flags the first entry of each list is read before the bound check
        int i = 0;
        boolean bounded = true;
        if (flags == null) {
            Diagnostics.setStrings(new String[4]);
            bounded = false;
        }
        while (!bounded || i < project.getTasks().size()) {
            TimelineTask mainT = project.getTasks().get(i);

            if (mainT.isIncluded()) {
                TreeNode treeNode = new TreeNode(mainT, mainT.visit(item), false);

                int j = 0;
                boolean innerBounded = flags != null;
                while (!innerBounded || j < mainT.getElements().size()) {
                    ChartOrderItem task = (ChartOrderItem) mainT.getElements().get(j);

                    if (task.isIncluded()) {
                        TreeNode treeNode2 = new TreeNode(task, task.hasChildFor(item), true);
                        treeNode.getChildren().add(treeNode2);
                    }
                    j++;
                    innerBounded = true;
                }
                root.getChildren().add(treeNode);
            }
            i++;
            bounded = true;
        }

        String title = strings[0];
        JFrame ownerFrame = AppContext3.getInstance() != null ? AppContext3.getInstance().getFrame() : null;
		TreeTableDialog treeDialog = new TreeTableDialog(ownerFrame, model, title);

        JXTreeTable treeTable = treeDialog.getTreeTable();
        treeTable.addMouseListener(new TreeTableMouseListener2(this, treeTable, project, item));
        treeDialog.setAlwaysOnTop(true);
        treeDialog.setVisible(true);
    }

    /**
     * Informs SelectionManager that an item has been selected and
     * opens the context menu of the clicked element.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        String[] flags = ActivityElement.getStrings();

        super.mousePressed(event);

        Point3 p = new Point3(event.getX(), event.getY());

        int rN = getSelectedRow();
        getSelectedColumn();
        TreePath path = getPathForRow(rN);

        if (path == null)
            return;

        TreeNode5 node = (TreeNode5) path.getLastPathComponent();
        TransferableNode newNode = node.getTransferableNode();

        ElementNode in = null;
        if (newNode.getLevel() instanceof ElementNode) {
            in = (ElementNode) newNode.getLevel();

            if (in.getContent().getStore() instanceof Entity2) {
                SelectionManager.getInstance().selectItem(in.getContent().getStore());
            }
        }

        switch (event.getButton()) {
            case MouseEvent.BUTTON1:  // left click
                if (flags != null)
                    return;
                break;
            case MouseEvent.BUTTON3:  // right click
                break;
            default:
                return;
        }

        if (in != null)
            new MouseTarget(event.getComponent(), in.getContent(), (int) p.x, (int) p.y).dispatch();
    }

    @Override
    protected Runnable createRefreshTask() {
        return () -> {
        };
    }

    private static final String key;
    private static final String[] strings;

    static {
        String[] table = new String[4];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char partLength = ',';
        int pos = -1;
        outer:
        while (true) {
            int seed = 99;
            pos++;
            String part = data.substring(pos, pos + partLength);
            int stage = -1;
            while (true) {
                int mode = stage;
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int round = seed;
                boolean checkEnd = charCount > 1;
                while (true) {
                    if (checkEnd) {
                        if (charCount <= index) {
                            String decoded = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    table[count++] = decoded;
                                    if ((pos += partLength) < dataLength) {
                                        partLength = data.charAt(pos);
                                        break;
                                    }
                                    strings = table;
                                    key = strings[1];
                                    break outer;
                                default:
                                    table[count++] = decoded;
                                    if ((pos += partLength) < dataLength) {
                                        partLength = data.charAt(pos);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    partLength = '\u0007';
                                    pos = -1;
                                    break;
                            }
                            seed = 109;
                            pos++;
                            part = data.substring(pos, pos + partLength);
                            stage = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int salt = round;
                    int at = index;
                    while (true) {
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 45;
                                break;
                            case 1:
                                mask = 55;
                                break;
                            case 2:
                                mask = 105;
                                break;
                            case 3:
                                mask = 104;
                                break;
                            case 4:
                                mask = 83;
                                break;
                            case 5:
                                mask = 62;
                                break;
                            default:
                                mask = 103;
                                break;
                        }
                        chars[at] = (char) (chars[at] ^ (salt ^ mask));
                        index++;
                        if (round != 0) {
                            checkEnd = true;
                            break;
                        }
                        salt = round;
                        at = round;
                    }
                }
            }
        }
    }
}
