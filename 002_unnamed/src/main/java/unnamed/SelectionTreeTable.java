package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.treetable.TreeTableNode;

public class SelectionTreeTable extends DraggableTreeTable implements SelectionEventListener, DragAware, ActionListener, ChangeObserver {

    private static final String keyName;
    private static final String[] keys;
    private NodeTab source;

    private boolean adjusting;
    @Override
    public void setSuppressEvents(boolean b) {
        adjusting = b;
    }
    @Override
    public boolean isSuppressEvents() {
        return adjusting;
    }
    private int columnIndex;
    public int getColumnIndex() {
        return columnIndex;
    }

    public SelectionTreeTable(NodeTab source, TreeModelView model, PropertyMap id, boolean draggable,
        int manageFrozen, PropertyMap props0, PropertyMap props, List<PropertyMap> autoExpand,
        PropertyMap customizer)
    {

        super(model, id, draggable, manageFrozen, props0, props, autoExpand, customizer);
        String flag = FlowFlag.current();

        this.source = null;
        this.adjusting = false;
        this.columnIndex = -1; // default value

        String[] columnKeys = model.getColumnKeys();
        if (null != columnKeys) {
            // without the flag the first key is compared before the bounds check
            for (int i = 0; (null == flag && 0 == i) || i < columnKeys.length; ++i) {
                if (columnKeys[i].equals(keys[4])) {
                    this.columnIndex = i;
                }
            }
        }

        this.source = source;

        int index = getColumnIndex();
        if (-1 != index) {
            HighlightRenderer renderer = new HighlightRenderer(this);
            try {
                getColumnModel().getColumn(index).setCellRenderer(renderer);
            }
            catch (Exception ex) {
                Log.logger.debug(Log.describe(ex));
            }
        }
    }

    @Override
    public void onSelectionCleared(SelectionEvent event) {
        if (isSuppressEvents()) return;
        this.loadData(source.getTreeData(), true, true);
        TreeSelectionModel selModel = this.getTreeSelectionModel();
        selModel.removeSelectionPaths(selModel.getSelectionPaths());
    }

    @Override
    public void onHoverChanged(SelectionEvent event) {
        if (isSuppressEvents()) return;
        this.repaint();
    }

    @Override
    public void onSelectionChanged(SelectionEvent event) {
        if (isSuppressEvents()) return;
        ContourData selection = (ContourData) event.getProperties().get(keys[0]);

        if (null == selection) { return; }
        this.loadData(source.getTreeData(), true, true);
        TreeModelView model = this.getTreeModel();
        TreeSelectionModel selModel = this.getTreeSelectionModel();
        selModel.removeSelectionPaths(selModel.getSelectionPaths());
        EntryNode selNode = model.findNode(selection, null);

        if (null != selNode)
        {
            TreeTableNode[] nodePath = model.getPathToRoot(selNode);
            TreePath selPath = new TreePath(nodePath);
            selModel.addSelectionPath(selPath);
        }
    }

    @Override
    public void onUndefinedChanged(SelectionEvent event) {
        if (isSuppressEvents()) return;
        ContourData item = (ContourData) event.getProperties().get(keys[2]);
        if (null == item) { return; }
        this.loadData(source.getTreeData(), true, true);

        TreeSelectionModel selModel = this.getTreeSelectionModel();
        selModel.removeSelectionPaths(selModel.getSelectionPaths());
    }

    @Override
    public void onRepaintRequested(SelectionEvent event) {
        if (isSuppressEvents()) return;
        this.repaint();
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        String flag = FlowFlag.current();
        this.selectedPath = event.getNewLeadSelectionPath();
        if (null == this.selectedPath)
        {
            this.selectedNode = null;
            return;
        }

        this.selectedNode = (EntryNode) this.selectedPath.getLastPathComponent();
        ExpandableNode node = selectedNode.getTransferable().getNode();

        if (null == node) return;
        if (node instanceof ProjectMenuProvider) {
            ProjectMenuProvider selectableNode = (ProjectMenuProvider) node;
            ContourData item = selectableNode.getNode();
            this.setSuppressEvents(true);
            Registry2.getInstance().select(item);
            this.setSuppressEvents(false);
            // without the flag the registry is refreshed as well
            if (null != flag) return;
        }

        this.setSuppressEvents(true);
        Registry2.getInstance().refresh();
        this.setSuppressEvents(false);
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
        if (Registry2.getInstance() != null) {
            Registry2.getInstance().refresh();
        }
    }

    @Override
    protected Runnable getReloadCallback()
    {
        return new Runnable() { @Override public void run() { } };
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent)
    {
        EntryNode oldNode = this.selectedNode;
        super.mousePressed(mouseEvent);
        if (!SwingUtilities.isLeftMouseButton(mouseEvent)) { return; }
        if (oldNode != this.selectedNode) { return; }

        int selRow = getSelectedColumn();
        if (selRow <= -1) return;
        if (selRow >= getColumnCount() - 1) return;
        TableColumn column = getColumnModel().getColumn(selRow);

        if (!((String) column.getHeaderValue()).equals(Localizer.keyFormat(keys[3], new Object[0]))) { return; }

        NodeTransferable transferable = (NodeTransferable) selectedNode.getUserObject();
        ProjectMenuProvider node = (ProjectMenuProvider) transferable.getNode();
        ContourData item = (null != node) ? node.getNode() : null;

        if (null == item) return;
        item.setCount(item.getCount() + 1);
        item.setTimestamp(new Date(), false);
        item.setReviewed(false);
        repaint();
    }

    @Override
    public void onViewEvent(ViewEvent ev)
    {
        SelectionEventType eventType = ev.getType();

        switch (eventType) {
            case SELECTION_CHANGED:
                ItemTreeTable.dispatchChanges(ev, this, null, null);
                break;
            default:
                break;
        }
    }

    static {
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int segmentLength = '\u0004';
        int pos = -1;
        int key = 27;
        boolean secondPart = false;

        // each segment is prefixed by its length; every character is xored with the key and a rotating mask
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 63; break;
                    case 1: mask = 122; break;
                    case 2: mask = 50; break;
                    case 3: mask = 17; break;
                    case 4: mask = 2; break;
                    case 5: mask = 88; break;
                    default: mask = 37; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < encodedLength) {
                segmentLength = encoded.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\u001f';
            pos = -1;
            key = 50;
            secondPart = true;
        }

        keys = decoded;
        keyName = keys[1];
    }
}
