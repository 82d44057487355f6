/*
 * Pairs a tree node with its owning model and a load future, exposing the future's tree holder,
 * reuse flag, sequence number and listener.
 */
package unnamed;

class TreeNodeInfo
{
    private final AsyncTreeLoadFuture info;
    public final TreeNode2 node;
    final FilteredTreeTableModel owner;
    
    public DndTreeTable getTree() {
        return this.info.treeHolder;
    }
    
    public boolean isSelected() {
        return this.info.reuseResult;
    }
    
    TreeNodeInfo(final FilteredTreeTableModel owner, final AsyncTreeLoadFuture info, final TreeNode2 node) {
        this.owner = owner;
        this.info = info;
        this.node = node;
    }
    
    /**
     * Returns the future's sequence number, not a tree depth.
     */
    public int getLevel() {
        return this.info.sequenceNumber;
    }
    
    public ExpandAction getRenderer() {
        return this.info.listener;
    }
}
