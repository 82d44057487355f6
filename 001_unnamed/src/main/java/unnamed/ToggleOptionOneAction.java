/*
 * Swing action that flips option one on the owning toolbar's app, then has the app apply its
 * options.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleOptionOneAction extends AbstractAction {

	final ToolbarPanel owner;

	ToggleOptionOneAction(ToolbarPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		boolean isOnNow = !owner.app.isOptionOneEnabled();
		// The new state is set before applyOptions, so the apply sees it.
		owner.app.setOptionOneEnabled(isOnNow);

		owner.app.applyOptions();
	}
}
