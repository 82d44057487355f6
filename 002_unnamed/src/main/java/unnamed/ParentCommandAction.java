/*
 * Action that calls finish() on the group update task it was built with, each time it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ParentCommandAction extends AbstractAction {
	final GroupUpdateTask target;

	ParentCommandAction(GroupUpdateTask target, String text) {
		super(text);

		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.target.finish();
	}
}
