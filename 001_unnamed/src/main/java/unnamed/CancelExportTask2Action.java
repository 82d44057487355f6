package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelExportTask2Action extends AbstractAction {
		final ExportTask2 owner;
		CancelExportTask2Action(ExportTask2 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ignored) {
		owner.cancel();
	}

}
