/*
 * Listens for expand and collapse events from a DraggableTreeTable and records the affected node
 * in the table's TreeModelView. Each handler takes the event path's last component, an EntryNode,
 * and unwraps it to the ExpandableNode of its entry. While the model is loading, the node's expand
 * path is added or removed. Otherwise, or when the static mode or state value lets control fall
 * through, the collapse path is updated instead.
 */
package unnamed;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

public class TreeExpansionHandler
    implements TreeExpansionListener {
    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        DraggableTreeTable tree = (DraggableTreeTable) event.getSource();
        TreeModelView manager = tree.getTreeModel();
        int mode = DraggableTreeTable.getMode();
        TreePath selectedPath = event.getPath();
        EntryNode selectedNode = (EntryNode) selectedPath.getLastPathComponent();
        ExpandableNode selected = selectedNode.getEntry().getNode();
        // Example: while loading with mode 0, expanding updates both the expand path and the
        // collapse path.
        if (manager.isLoading()) {
            manager.addExpandPath(selected);
            if (mode != 0) {
                return;
            }
        }
        manager.addCollapsePath(selected);
    }
    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        DraggableTreeTable tree = (DraggableTreeTable) event.getSource();
        int state = DraggableTreeTable.getState();
        TreeModelView manager = tree.getTreeModel();
        EntryNode selectedNode = (EntryNode) event.getPath().getLastPathComponent();
        ExpandableNode selected = selectedNode.getEntry().getNode();
        if (manager.isLoading()) {
            manager.removeExpandPath(selected);
            if (state == 0) {
                return;
            }
        }
        manager.removeCollapsePath(selected);
    }
}
