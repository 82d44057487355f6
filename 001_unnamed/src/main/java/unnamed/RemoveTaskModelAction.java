/*
 * Menu action holding one task model; each firing asks the owning menu to remove that model.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RemoveTaskModelAction extends AbstractAction {
		
	private static final long serialVersionUID = 1L;
		final TaskModelMenu owner;
		RemoveTaskModelAction(TaskModelMenu owner, String name, TaskModel item) {
		super(name);
		this.owner = owner;
		this.item = item;
	}
	private final TaskModel item;
	@Override
	public void actionPerformed(ActionEvent ignored) {
		owner.remove(item);
	}
}
