/*
 * Menu action that asks the shared SelectionManager instance to pick a point-of-view point each
 * time it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PickPovPointAction extends AbstractAction {
		final EntityMenu owner;
		PickPovPointAction(EntityMenu owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ignored) {
		SelectionManager.getInstance()
				.pickPovPoint();
	}
}
