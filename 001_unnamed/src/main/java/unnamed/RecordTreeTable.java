package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The table of the records of a planning session ({@link RecordTree}): it shows the tree of the records and loads
 * it anew whenever the records change.
 */
public class RecordTreeTable extends DndTreeTable implements NodeListener4, Refreshable, ActionListener {

    private final RecordTree records;
    private boolean updating;

    public RecordTreeTable(RecordTree records, FilteredTreeTableModel model, String[] header, ConfigMap icons,
            boolean showHeader, int columnWidth, ConfigMap attributes, ConfigMap settings,
            ArrayList<ConfigMap> renderers, ConfigMap colors) {
        super(model, icons, showHeader, columnWidth, attributes, settings, renderers, colors);
        this.records = records;
    }

    public RecordTree getRecords() {
        return records;
    }

    @Override
    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    @Override
    public boolean isUpdating() {
        return updating;
    }

    /** Loads the tree of the records anew and clears the selection. */
    private void reload() {
        if (isUpdating()) {
            return;
        }
        loadData(records.buildTree(), true, true);
        TreeSelectionModel selection = getTreeSelectionModel();
        TreePath[] paths = selection.getSelectionPaths();
        selection.removeSelectionPaths(paths);
    }

    @Override
    public void nodeAdded(NodeChange event) {
        reload();
    }

    @Override
    public void nodeUpdated(NodeChange event) {
        reload();
    }

    @Override
    public void nodeRemoved(NodeChange event) {
        reload();
    }

    @Override
    public void nodeChanged(NodeChange event) {
        reload();
    }

    @Override
    public void nodeMoved(NodeChange event) {
        reload();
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
        if (SelectionManager.getInstance() != null) {
            SelectionManager.getInstance().clearSelection();
        }
    }

    /** Nothing is left to do once the records are loaded: they are shown as built. */
    @Override
    protected Runnable createRefreshTask() {
        return () -> {
        };
    }
}
