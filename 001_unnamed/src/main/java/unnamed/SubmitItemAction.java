/*
 * Action that submits one fixed file node to the shared SubmissionQueue instance each time it
 * fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SubmitItemAction extends AbstractAction {
		SubmitItemAction(String name, FileNode item) {
		super(name);
		this.item = item;
	}
	private final FileNode item;
	@Override
	public void actionPerformed(ActionEvent ignored) {
		SubmissionQueue.getInstance().submit(item);
	}
}
