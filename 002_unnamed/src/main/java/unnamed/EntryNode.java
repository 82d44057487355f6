package unnamed;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/**
 * Node of a tree table whose user object is a {@link NodeTransferable}; each column shows the
 * node data stored under that column's key.
 */
public class EntryNode extends DefaultMutableTreeTableNode {

    private final String[] columnKeys;

    public EntryNode(NodeTransferable transferable, String[] columnKeys) {
        super(transferable);
        // Copying the array means later changes to the caller's array leave the columns as they
        // are. A null array gives no columns.
        this.columnKeys = columnKeys == null ? new String[0] : columnKeys.clone();
    }

    /** The transferable this node shows. */
    public NodeTransferable getTransferable() {
        // Throws ClassCastException if the user object was replaced by something other than a
        // NodeTransferable.
        return (NodeTransferable) getUserObject();
    }

    public NodeTransferable getData() {
        return getTransferable();
    }

    public NodeTransferable getEntry() {
        return getTransferable();
    }

    public NodeTransferable getRef() {
        return getTransferable();
    }

    @Override
    public int getColumnCount() {
        return columnKeys.length;
    }

    /** The node data stored under the column's key, or null if it cannot be read. */
    @Override
    public Object getValueAt(int column) {
        NodeTransferable t = getTransferable();
        // With no transferable, or a column out of range, the cell is empty rather than an error.
        if (t == null || column < 0 || column >= columnKeys.length) {
            return null;
        }
        try {
            return t.getNodeData(columnKeys[column]);
        } catch (Exception e) {
            Log.logger.debug("No data for column " + columnKeys[column] + ": " + e);
            return null;
        }
    }
}
