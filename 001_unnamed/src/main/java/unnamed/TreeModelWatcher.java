package unnamed;

import java.util.Arrays;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Watches a tree model: logs each change (nodes inserted, removed or changed, structure replaced) at debug level,
 * with the path and child indices of the change.
 */
public class TreeModelWatcher implements TreeModelListener {

    @Override
    public void treeNodesChanged(TreeModelEvent e) {
        log("changed", e);
    }

    @Override
    public void treeNodesInserted(TreeModelEvent e) {
        log("inserted", e);
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent e) {
        log("removed", e);
    }

    @Override
    public void treeStructureChanged(TreeModelEvent e) {
        log("structure changed", e);
    }

    private static void log(String kind, TreeModelEvent e) {
        // The check comes first, so the message with its path and index array is built only when
        // debug is on.
        if (Log.logger.isDebugEnabled()) {
            Log.logger.debug("tree nodes " + kind + " at " + e.getTreePath()
                    + (e.getChildIndices() != null ? " " + Arrays.toString(e.getChildIndices()) : ""));
        }
    }
}
