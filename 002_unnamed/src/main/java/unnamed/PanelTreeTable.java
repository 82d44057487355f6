package unnamed;

import java.util.ArrayList;

import javax.swing.tree.TreeSelectionModel;

/**
 * The tree table of the 4D planning frame that shows the session's panel model (its activity groups): it
 * reloads the groups' tree whenever the model reports a change.
 */
public class PanelTreeTable extends DraggableTreeTable implements TreeListener3 {

	private final TreeModel2 owner;

	public PanelTreeTable(TreeModel2 owner, TreeModelView model, String[] titles, PropertyMap iconPaths,
			boolean sortable, int rowHeight, PropertyMap columnTypes, PropertyMap widths,
			ArrayList<PropertyMap> panels, PropertyMap columnSettings) {
		super(model, iconPaths, sortable, rowHeight, columnTypes, widths, panels, columnSettings);
		this.owner = owner;
	}

	public TreeModel2 getOwner() {
		return owner;
	}

	/** Loads the model's tree again and clears the selection, unless events are suppressed. */
	private void reload() {
		// While events are suppressed the change is skipped, not queued for later.
		if (isSuppressEvents() || owner == null) {
			return;
		}
		// The whole tree is loaded again for every kind of change, inserts and moves alike.
		loadData(owner.buildDocument(), true, true, getReloadCallback());
		TreeSelectionModel selModel = getTreeSelectionModel();
		// The selection is cleared on every reload, so no row stays selected after a model change.
		selModel.removeSelectionPaths(selModel.getSelectionPaths());
	}

	@Override
	public void onInsert(ChangeEvent3 e) {
		reload();
	}

	@Override
	public void onChange(ChangeEvent3 e) {
		reload();
	}

	@Override
	public void onRemove(ChangeEvent3 e) {
		reload();
	}

	@Override
	public void onUpdate(ChangeEvent3 e) {
		reload();
	}

	@Override
	public void onMove(ChangeEvent3 e) {
		reload();
	}

	@Override
	protected Runnable getReloadCallback() {
		// Reloads here need no follow-up step, so the callback does nothing.
		return () -> {
		};
	}

	@Override
	protected void beforeUpdate() {
		// The refresh runs only when a Registry2 instance exists.
		if (Registry2.getInstance() != null)
			Registry2.getInstance().refresh();
	}
}
