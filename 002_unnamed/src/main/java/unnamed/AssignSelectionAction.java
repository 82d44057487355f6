/*
 * Action that cancels the selection task and then gives it the registry's active item.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AssignSelectionAction extends AbstractAction {
	final AbstractSelectionTask target;

	AssignSelectionAction(AbstractSelectionTask target, String text) {
		super(text);

		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.target.cancel();
		Registry2 registry = Registry2.getInstance();
		Item5 item = Registry2.getActive();
		// A refused item is replaced by null, and select is still called with that null.
		if (!this.target.isAcceptable((Object) item))
			item = null;
		registry.select(this.target, item);
	}
}
