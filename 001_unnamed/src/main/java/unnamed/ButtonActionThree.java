package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Resets the view of the 3D viewer on the selected node. */
class ButtonActionThree extends AbstractAction {

	final ToolbarPanel owner;

	ButtonActionThree(ToolbarPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Keeps no state of its own; every press resets the view again.
		owner.app.resetViewport();
	}
}
