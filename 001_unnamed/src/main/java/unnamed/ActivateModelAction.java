/*
 * Menu action bound to one active model at construction; each firing calls activate on that model,
 * one action per menu entry.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActivateModelAction extends AbstractAction {
		final ActiveModelMenu owner;
		ActivateModelAction(ActiveModelMenu owner, String name,
			ActiveModel model) {
		super(name);
		this.owner = owner;
		this.model = model;
	}
	private final ActiveModel model;
	@Override
	public void actionPerformed(ActionEvent ignored) {
		model.activate();
	}
}
