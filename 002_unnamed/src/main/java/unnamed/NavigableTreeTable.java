/*
 * A Swing tree-table that rebuilds its rows from the owner's tree data whenever a view-selection
 * notification arrives, and keeps its lead selected node in step with the tree selection. A mouse
 * press resolves the pressed row's item, passes any ActiveTarget to the shared Registry2 instance,
 * and may open a context popup at the press point. The adjusting flag is shared state: while it is
 * set, every listener callback returns at once. The static key table is filled before any instance
 * exists; the constructors use it to find a column index, and selectNodeAndShow uses it to pick a
 * frame tab.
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

import geometry.Point3;

public class NavigableTreeTable extends DraggableTreeTable implements ViewSelectionListener, DragAware, ActionListener {

    /**
     * Set from keys[1] when the class is initialised.
     */
    private static final String keyName;
    /**
     * Three entries filled by the static initialiser; keys[0] picks the frame tab, and keys[1] and
     * keys[2] are the column keys matched by the two constructors.
     */
    private static final String[] keys;
    private Registry3 owner;

    /**
     * When true, the on* notification handlers do nothing; toggled through setSuppressEvents.
     */
    private boolean adjusting;
    @Override
    public void setSuppressEvents(boolean b) {
        adjusting = b;
    }
    @Override
    public boolean isSuppressEvents() {
        return adjusting;
    }
    /**
     * Stays -1 unless a column key matches. The scan never stops early, so the last match wins:
     * matches at 1 and 3 give 3.
     */
    private int columnIndex;
    public int getColumnIndex() {
        return columnIndex;
    }

    public NavigableTreeTable(Registry3 owner, TreeModelView model, String[] id, PropertyMap props0,
        boolean draggable, int manageFrozen, PropertyMap props, PropertyMap customizer,
        ArrayList<PropertyMap> autoExpand, PropertyMap x)
    {
        super(model, props0, draggable, manageFrozen, props, customizer, autoExpand, x);
        String[] args = Context3.getStringTable();

        // The owner field stays null until the column scan is done and is assigned only at the end
        // of the constructor.
        this.owner = null;
        this.adjusting = false;
        this.columnIndex = -1; // default value

        String[] columnKeys = model.getColumnKeys();
        if (null != columnKeys) {
            // without the table the first key is compared before the bounds check
            for (int i = 0; (null == args && 0 == i) || i < columnKeys.length; ++i) {
                if (columnKeys[i].equals(keys[1])) {
                    this.columnIndex = i;
                }
            }
        }

        this.owner = owner;
        // When the counter is nonzero, a new two-slot string table is installed in Context3 after
        // construction.
        if (StateCounter.get() != 0) {
            Context3.setStringTable(new String[2]);
        }
    }

    public NavigableTreeTable(Registry3 owner, TreeModelView model, TreeCellRenderer renderer, int id)
    {
        super(model, renderer, id);

        this.owner = null;
        String[] args = Context3.getStringTable();
        this.adjusting = false;
        this.columnIndex = -1; // default value

        String[] columnKeys = model.getColumnKeys();
        if (null != columnKeys) {
            // without the table the first key is compared before the bounds check
            for (int i = 0; (null == args && 0 == i) || i < columnKeys.length; ++i) {
                if (columnKeys[i].equals(keys[2])) {
                    this.columnIndex = i;
                }
            }
        }

        this.owner = owner;
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        // A null lead path, such as after the selection is cleared, also clears selectedNode so
        // the two fields agree.
        this.selectedPath = event.getNewLeadSelectionPath();
        if (null == this.selectedPath)
        {
            this.selectedNode = null;
            return;
        }

        this.selectedNode = (EntryNode) this.selectedPath.getLastPathComponent();
    }

    @Override
    public void keyPressed(KeyEvent ev) { }
    @Override
    public void keyReleased(KeyEvent ev) { }
    @Override
    public void keyTyped(KeyEvent ev) { }
    @Override
    public void actionPerformed(ActionEvent ev) { }

    @Override
    protected void beforeUpdate() {
        // The registry is refreshed only when its singleton exists, so an update before it is
        // created does not fail.
        if (Registry2.getInstance() != null) {
            Registry2.getInstance().refresh();
        }
    }

    @Override
    protected Runnable getReloadCallback()
    {
        // The reload callback is a no-op.
        return new Runnable() { @Override public void run() { } };
    }


    @Override
    public void onSelectionCleared(PropertyMap payload) {
        if (isSuppressEvents()) return;
        // Rows are rebuilt from the owner's data before the selection is emptied, so the reloaded
        // view is left with nothing selected.
        this.loadData(owner.getTreeData(), true, true);
        TreeSelectionModel selModel = this.getTreeSelectionModel();
        selModel.removeSelectionPaths(selModel.getSelectionPaths());
    }

    @Override
    public void onHoverChanged(PropertyMap payload) {
        if (isSuppressEvents()) return;
        // Hover only repaints; the rows are not reloaded.
        repaint();
    }

    @Override
    public void onSelectionRefreshed(PropertyMap payload) {
        if (isSuppressEvents()) return;
        this.loadData(owner.getTreeData(), true, true);
        TreeSelectionModel selModel = this.getTreeSelectionModel();
        selModel.removeSelectionPaths(selModel.getSelectionPaths());
    }

    @Override
    public void onSelectionChanged(PropertyMap payload) {
        if (isSuppressEvents()) return;
        this.loadData(owner.getTreeData(), true, true);
        TreeSelectionModel selModel = this.getTreeSelectionModel();
        selModel.removeSelectionPaths(selModel.getSelectionPaths());
    }

    @Override
    public void onViewChanged(PropertyMap payload) {
        if (isSuppressEvents()) return;
        this.loadData(owner.getTreeData(), true, true);

        TreeSelectionModel selModel = this.getTreeSelectionModel();
        selModel.removeSelectionPaths(selModel.getSelectionPaths());
    }

    /**
     * A row matches only when its TreeNode13 holds this very item (identity, not equals); rows of
     * other node types are skipped.
     */
    public void selectNodeAndShow(MainFrame4 frame, Item3 item) {
        String[] args = Context3.getStringTable();

        if ((null == item)
            || (null == frame))
        {
            return;
        }

        // without the table the first row is read before the bounds check and the search does not stop at a match
        for (int row = 0; (null == args && 0 == row) || (row < getRowCount()); ++row)
        {
            TreePath path = getPathForRow(row);
            EntryNode node = (EntryNode) path.getLastPathComponent();
            NodeTransferable transferableNode = node.getTransferable();
            if (transferableNode.getNode() instanceof TreeNode13)
            {
                Item3 obj = ((TreeNode13) transferableNode.getNode()).getValue();
                if (obj == item)
                {
                    // This selects every row from the first through the match: a match at row 4
                    // selects rows 0 to 4.
                    setRowSelectionInterval(0, row);
                    expandPath(path);
                    if (args != null) break;
                }
            }
        }

        HashMap<String, Integer> tabs = frame.getTabIndexes();
        // The tab switch runs whether or not a row matched; the tab index is looked up under
        // keys[0].
        frame.getTabs().setSelectedIndex(tabs.get(keys[0]));
    }

    @Override
    public void mousePressed(MouseEvent event) {

        String[] args = Context3.getStringTable();

        // The superclass runs first so that the selection already reflects this press when the
        // selected row is read.
        super.mousePressed(event);
        Point3 point = new Point3(event.getX(), event.getY());

        int selectedRow = getSelectedRow();
        getSelectedColumn();

        TreePath path = getPathForRow(selectedRow);

        // With no path for the selected row there is no item, so neither the registry nor the
        // popup is touched.
        if (path == null) return;

        EntryNode entry = (EntryNode) path.getLastPathComponent();
        NodeTransferable transferable = entry.getTransferable();

        Item3 selection = null;

        if (transferable.getNode() instanceof TreeNode13)
        {
            TreeNode13 node = (TreeNode13) transferable.getNode();

            selection = node.getValue();

            if (selection instanceof ActiveTarget)
            {
                // Only items that are ActiveTarget are sent to the registry's select; other items
                // can still get the popup.
                Registry2.getInstance().select((ActiveTarget) selection);
            }
        }

        // A left press falls through to the right-button case only without the string table; a
        // right press opens the popup at the press coordinates when an item was found.
        switch (event.getButton()) {
            case MouseEvent.BUTTON1: 
                if (args != null) break;
            case MouseEvent.BUTTON3:
                if (selection == null) break;

                new InputContext(event.getComponent(), selection, (int) point.x,
                    (int) point.y).showPopup(); break;
        }
    }

    static {
        // The decoded strings are stored in order, so the slot numbers used elsewhere follow the
        // order of the segments.
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int segmentLength = '\r';
        int pos = -1;

        // each segment is prefixed by its length; every character is xored with the key and a rotating mask
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 19; break;
                    case 1: mask = 61; break;
                    case 2: mask = 39; break;
                    case 3: mask = 27; break;
                    case 4: mask = 97; break;
                    case 5: mask = 56; break;
                    default: mask = 42; break;
                }
                chars[index] = (char) (chars[index] ^ (33 ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= encodedLength) {
                break;
            }
            segmentLength = encoded.charAt(pos);
        }

        keys = decoded;
        keyName = keys[1];
    }
}
