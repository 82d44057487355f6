/*
 * Action that cancels one progress task chosen at construction; when that task is null, firing
 * does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class InvokeIfPresentAction extends AbstractAction {
	
	final TaskModel owner;

	InvokeIfPresentAction(TaskModel owner, String name, ProgressTask item) {
		super(name);
		this.owner = owner;
		this.item = item;
	}

	private final ProgressTask item;

	@Override
	public void actionPerformed(ActionEvent ignored) {
		if (item != null)
			item.cancelTask();
	}

}
