/*
 * Menu action bound to one export source at construction; each firing calls that source's activate
 * method, so the owning menu makes one such action per source.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActivateExportSourceAction extends AbstractAction {
		final ExportSourceMenu owner;
		ActivateExportSourceAction(ExportSourceMenu owner, String name,
			ExportSource target) {
		super(name);
		this.owner = owner;
		this.target = target;
	}
	private final ExportSource target;
	@Override
	public void actionPerformed(ActionEvent ignored) {
		target.activate();
	}
}
