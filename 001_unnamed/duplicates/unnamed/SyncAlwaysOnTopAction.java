/*
 * Swing action that copies the selected state of the owner's always-on-top toggle button into the
 * owner's always-on-top setting each time it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SyncAlwaysOnTopAction extends AbstractAction {
		final MainWindow owner;
		SyncAlwaysOnTopAction(MainWindow owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ignored) {
		owner.setAlwaysOnTop(owner.alwaysOnTopButton.isSelected());
	}

}
