/*
 * Action that sets the progress panel's done field to true and calls nothing else, so firing it
 * again changes nothing more.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SetFlagAction extends AbstractAction {
	final ProgressPanel target;

	SetFlagAction(ProgressPanel panel, String text) {
		super(text);

		this.target = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.target.done = true;
	}
}
