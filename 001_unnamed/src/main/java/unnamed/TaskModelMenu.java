package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

/**
 * Menu of task sets: for each set, a sub-menu to start its tasks, to switch the set on or off and to remove it.
 */
class TaskModelMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	private final List<TaskModel> models = new ArrayList<>();
	private final String applyName;
	private final String toggleName;
	private final String removeName;

	TaskModelMenu(String title, String applyName, String toggleName, String removeName) {
		super(title);
		this.applyName = applyName;
		this.toggleName = toggleName;
		this.removeName = removeName;
		// Stays disabled until the first set is added; rebuild enables it whenever the menu holds
		// a set.
		setEnabled(false);
	}

	/** Adds the set to the menu. */
	void addModel(TaskModel model) {
		// Null and a set already in the menu are ignored.
		if (model != null && !models.contains(model)) {
			models.add(model);
			rebuild();
		}
	}

	/** The sets of the menu, in the order they were added. */
	List<TaskModel> getModels() {
		return new ArrayList<>(models);
	}

	/** Starts the tasks of the set that are not started yet; a set that is off starts nothing. */
	void apply(TaskModel model) {
		if (model == null || !model.isEnabled()) {
			return;
		}
		// getTasks is a copy, so tasks added during this loop wait for the next apply. Applying
		// twice does not start a task again.
		for (ProgressTask task : model.getTasks()) {
			if (!task.isStarted()) {
				task.execute();
			}
		}
	}

	/** Switches the set on or off. */
	void toggle(TaskModel model) {
		if (model == null) {
			return;
		}
		model.setEnabled(!model.isEnabled());
		rebuild();
	}

	/** Takes the set out of the menu and cancels its tasks. */
	void remove(TaskModel model) {
		// A null or unknown set gives false here, so nothing is cancelled and the menu is left as
		// it was.
		if (models.remove(model)) {
			model.cancelAll();
			rebuild();
		}
	}

	private void rebuild() {
		// Built from scratch after every change, so the entries follow the order and on/off state
		// of the sets.
		removeAll();
		for (TaskModel model : models) {
			JMenu entry = new JMenu(model.getName());
			ApplyTaskModelAction apply = new ApplyTaskModelAction(this, applyName, model);
			// Greyed out for a set that is off, matching apply, which starts nothing then.
			apply.setEnabled(model.isEnabled());
			entry.add(apply);
			entry.add(new ToggleTaskModelAction(this, toggleName, model));
			entry.addSeparator();
			entry.add(new RemoveTaskModelAction(this, removeName, model));
			add(entry);
		}
		setEnabled(!models.isEmpty());
	}
}
