package unnamed;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/**
 * A node of the item tree table, holding one item.
 */
public class ItemTableNode extends DefaultMutableTreeTableNode {

    public ItemTableNode(Object item) {
        super(item);
    }

    /**
     * The item is the node's user object, so setUserObject changes what this returns.
     */
    public Object getItem() {
        return getUserObject();
    }
}
