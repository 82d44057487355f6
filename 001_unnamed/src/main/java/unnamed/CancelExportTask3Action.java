/*
 * Action that cancels the owning export task each time it fires, through the owner's cancelTask
 * method.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelExportTask3Action extends AbstractAction {
		final ExportTask3 owner;
		CancelExportTask3Action(ExportTask3 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.cancelTask();
	}

}
