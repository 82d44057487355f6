/*
 * Swing action that flips option three on the owning toolbar's app, then has the app apply its
 * options.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleOptionThreeAction extends AbstractAction {

	final ToolbarPanel owner;

	ToggleOptionThreeAction(ToolbarPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		boolean isOnNow = !owner.app.isOptionThreeEnabled();
		// The new state is set before applyOptions, so the apply sees it.
		owner.app.setOptionThreeEnabled(isOnNow);

		owner.app.applyOptions();
	}
}
