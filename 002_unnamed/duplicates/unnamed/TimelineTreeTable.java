package unnamed;

import java.util.ArrayList;

import javax.swing.tree.TreeSelectionModel;

/**
 * The queue table of the 4D planning frame: the session's tasks, each with its subtasks below it, as the task
 * outline builds them.
 */
public class TimelineTreeTable extends DraggableTreeTable {

	private final TaskOutline owner;

	public TimelineTreeTable(TaskOutline owner, TreeModelView model, String[] titles, PropertyMap iconPaths,
			boolean sortable, int rowHeight, PropertyMap columnTypes, PropertyMap widths,
			ArrayList<PropertyMap> panels, PropertyMap columnSettings) {
		super(model, iconPaths, sortable, rowHeight, columnTypes, widths, panels, columnSettings);
		this.owner = owner;
	}

	public TaskOutline getOwner() {
		return owner;
	}

	/** Loads the outline's tree again and clears the selection, unless events are suppressed. */
	@Override
	public void refresh() {
		// No reload while events are suppressed or without an outline.
		if (isSuppressEvents() || owner == null) {
			return;
		}
		loadData(owner.getRoot(), true, true, getReloadCallback());
		TreeSelectionModel selModel = getTreeSelectionModel();
		// Reloading replaces the tree, so the whole selection is cleared.
		selModel.removeSelectionPaths(selModel.getSelectionPaths());
	}

	@Override
	protected Runnable getReloadCallback() {
		// No work after a reload.
		return () -> {
		};
	}

	@Override
	protected void beforeUpdate() {
		// Skipped when no registry instance exists.
		if (Registry2.getInstance() != null)
			Registry2.getInstance().refresh();
	}
}
