/*
 * Action that sets the owning progress panel's done flag to true; firing it again leaves the flag
 * true.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EnableFlagAction extends AbstractAction {
		final ProgressPanel owner;
		EnableFlagAction(ProgressPanel owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ignored) {
		owner.done = true;
	}

}
