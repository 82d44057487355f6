/*
 * A Swing action that, each time it fires, asks the owning toolbar's app to recalculate the
 * currently selected node.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Recalculates the selected node. */
class ButtonActionTwo extends AbstractAction {

	final ToolbarPanel owner;

	ButtonActionTwo(ToolbarPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		owner.app.recalculateSelected();
	}
}
