package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Asks to enable the selected node, and enables it when confirmed. */
class InvokeEeAction extends AbstractAction {

	final ToolbarPanel owner;

	InvokeEeAction(ToolbarPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Asking and enabling both happen in confirmEnable; the event itself is not used.
		owner.app.confirmEnable();
	}
}
