/*
 * Menu action holding one file node; each firing passes that node to the owning provider's
 * collectColumns.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class StaticDispatchAction extends AbstractAction {
		final ExportMenuProvider owner;
		private static final long serialVersionUID = 1L;
		StaticDispatchAction(ExportMenuProvider owner,
			String name, FileNode item) {
		super(name);
		this.owner = owner;
		this.item = item;
	}
	private final FileNode item;
	@Override
	public void actionPerformed(ActionEvent ignored) {
		owner.collectColumns(item);
	}
}
