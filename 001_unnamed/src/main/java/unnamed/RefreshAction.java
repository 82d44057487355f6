/*
 * Swing action that, when fired, asks the app held by its owning ToolbarPanel to refresh.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction extends AbstractAction {

	final ToolbarPanel owner;

	RefreshAction(ToolbarPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		owner.app.refresh();
	}
}
