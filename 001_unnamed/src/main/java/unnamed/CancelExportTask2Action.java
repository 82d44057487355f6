/*
 * Action that cancels the owning progress task whenever it fires, passing the work entirely to the
 * owner's cancelTask.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelExportTask2Action extends AbstractAction {
		final ProgressTask owner;
		CancelExportTask2Action(ProgressTask owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ignored) {
		owner.cancelTask();
	}

}
