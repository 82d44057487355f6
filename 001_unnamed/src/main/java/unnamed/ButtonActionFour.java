/*
 * A Swing action that flips the viewer's display option: it reads the current flag through the
 * owning toolbar's app and sets the opposite value.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Switches the display option of the 3D viewer. */
class ButtonActionFour extends AbstractAction {

	final ToolbarPanel owner;

	ButtonActionFour(ToolbarPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		owner.app.setDisplayOptionEnabled(!owner.app.isDisplayOptionEnabled());
	}
}
