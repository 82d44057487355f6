package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Shows or hides the grid of the 3D viewer. */
class ButtonActionOne extends AbstractAction {

	final ToolbarPanel owner;

	ButtonActionOne(ToolbarPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		owner.app.setGridVisible(!owner.app.isGridVisible());
		// Called after the flag changes, so the options applied include the new grid state.
		owner.app.applyOptions();
	}
}
