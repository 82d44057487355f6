package unnamed;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

/**
 * A node of a tree table holding one TransferableNode. Its columns are properties of that node,
 * named by the column keys.
 */
public class TreeNode5 extends AbstractMutableTreeTableNode {

    private final String[] columnKeys;

    public TreeNode5(TransferableNode node, String[] columnKeys) {
        super(node);
        // Null becomes an empty array, giving 0 columns and a null value for every cell. A given
        // array is kept as is, not copied.
        this.columnKeys = columnKeys == null ? new String[0] : columnKeys;
    }

    @Override
    public TransferableNode getUserObject() {
        // The cast holds only while the user object is a TransferableNode; any other type throws
        // ClassCastException here.
        return (TransferableNode) super.getUserObject();
    }

    /** The node's property named by the column's key, or null when it cannot be read. */
    @Override
    public Object getValueAt(int column) {
        TransferableNode node = getUserObject();
        if (node == null || column < 0 || column >= columnKeys.length) {
            return null;
        }
        try {
            return node.getProperty(columnKeys[column]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getColumnCount() {
        return columnKeys.length;
    }

    public String[] getColumnKeys() {
        return columnKeys;
    }

    /** Appends child as the last child of this node. */
    public void add(TreeNode5 child) {
        // Inserting at the child count appends.
        insert(child, getChildCount());
    }

    /**
     * This and the accessors below all return the same user object.
     */
    public TransferableNode getData() {
        return getUserObject();
    }

    public TransferableNode getNode() {
        return getUserObject();
    }

    public TransferableNode getEntry() {
        return getUserObject();
    }

    public TransferableNode getInfo() {
        return getUserObject();
    }

    public TransferableNode getLevel() {
        return getUserObject();
    }

    public TransferableNode getNodeObject() {
        return getUserObject();
    }

    public TransferableNode getPayload() {
        return getUserObject();
    }

    public TransferableNode getTransferable() {
        return getUserObject();
    }

    public TransferableNode getTransferableNode() {
        return getUserObject();
    }
}
