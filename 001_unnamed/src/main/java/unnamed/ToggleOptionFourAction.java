/*
 * Swing action that flips option four on the owning toolbar's app, reading its current state and
 * setting the opposite.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleOptionFourAction extends AbstractAction {

	final ToolbarPanel owner;

	ToggleOptionFourAction(ToolbarPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		boolean isOnNow = !owner.app.isOptionFourEnabled();
		owner.app.setOptionFourEnabled(isOnNow);
	}
}
