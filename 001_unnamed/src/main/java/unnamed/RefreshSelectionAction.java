/*
 * Action that restarts the owner's command through SelectionManager, passing the owner's current
 * target only if the owner still accepts it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshSelectionAction extends AbstractAction {
		final Action2 owner;
		RefreshSelectionAction(Action2 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ignored) {
		// The target is captured before resetState runs, so the reset cannot change which item is
		// checked.
		Item2 target = owner.getCurrentTarget();
		owner.resetState();
		if (!owner.acceptsTarget((Object) target)) {
			target = null;
		}
		SelectionManager.getInstance().startCommand(owner, target);
	}

}
