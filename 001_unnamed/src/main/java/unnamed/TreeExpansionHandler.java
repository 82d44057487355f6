/*
 * Records tree expansion and collapse in the tree table's model, keyed by the TreeItem of the
 * affected node. The event source must be a DndTreeTable and the path's last component a
 * TreeNode5, or the casts throw.
 */
package unnamed;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

public class TreeExpansionHandler implements TreeExpansionListener
{
    @Override
    public void treeExpanded(final TreeExpansionEvent treeExpansionEvent) {
        final Diagnostics[] hooks = DndTreeTable.getHooks();
        final DndTreeTable dndTreeTable = (DndTreeTable)treeExpansionEvent.getSource();
        final FilteredTreeTableModel dndModel = dndTreeTable.getDndModel();
        final TreeItem tree = ((TreeNode5)treeExpansionEvent.getPath().getLastPathComponent()).getInfo().getLevel();
        // While the model is loading, the node is added as expanded; if hooks are set, it is also
        // added as collapsed.
        if (dndModel.isLoading()) {
            dndModel.addExpandedNode(tree);
            if(hooks==null)return;
        }
        dndModel.addCollapsedNode(tree);
    }
    
    @Override
    public void treeCollapsed(final TreeExpansionEvent treeExpansionEvent) {
        final FilteredTreeTableModel dndModel = ((DndTreeTable)treeExpansionEvent.getSource()).getDndModel();
        final Diagnostics[] hooks = DndTreeTable.getHooks();
        final TreeItem tree = ((TreeNode5)treeExpansionEvent.getPath().getLastPathComponent()).getInfo().getLevel();
        // Mirrors treeExpanded: removes the node from the expanded set while loading, otherwise
        // from the collapsed set.
        if (dndModel.isLoading()) {
            dndModel.removeExpandedNode(tree);
            if(hooks==null)return;
        }
        dndModel.removeCollapsedNode(tree);
    }
}
