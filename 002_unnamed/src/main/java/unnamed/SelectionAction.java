/*
 * Action that cancels the selection task and passes the task's current event to the registry.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectionAction extends AbstractAction {
	final AbstractSelectionTask target;

	SelectionAction(AbstractSelectionTask target, String text) {
		super(text);

		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event is taken before cancel() runs; a refused event is passed to select as null.
		Event3 selection = this.target.currentEvent();
		this.target.cancel();
		if (!this.target.isAcceptable((Object) selection))
			selection = null;
		Registry2.getInstance().select(this.target, selection);
	}
}
