/*
 * A Swing action, shown under the given name, that calls cancelTask on the batch task it was built
 * for.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class BatchTaskAction extends AbstractAction {
		final BatchTask owner;
		BatchTaskAction(BatchTask owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ignored) {
		// The event's details are not used, so any trigger of this action has the same effect.
		owner.cancelTask();
	}

}
