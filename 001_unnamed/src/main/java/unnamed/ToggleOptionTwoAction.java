/*
 * Swing action that flips option two on the owning toolbar's app, then has the app apply its
 * options.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleOptionTwoAction extends AbstractAction {

	final ToolbarPanel owner;

	ToggleOptionTwoAction(ToolbarPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		boolean isOnNow = !owner.app.isOptionTwoEnabled();
		// The new state is set before applyOptions, so the apply sees it.
		owner.app.setOptionTwoEnabled(isOnNow);

		owner.app.applyOptions();
	}
}
