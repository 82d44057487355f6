/*
 * Swing action that makes the owner's always-on-top state match its check box whenever the action
 * fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AlwaysOnTopAction extends AbstractAction {
		final FocusOwner owner;
		AlwaysOnTopAction(FocusOwner owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ignored) {
		owner.setAlwaysOnTop(owner.checkBox.isSelected());
	}

}
