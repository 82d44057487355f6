package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SyncAlwaysOnTopAction extends AbstractAction {
		final MainFrame3 owner;
		SyncAlwaysOnTopAction(MainFrame3 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ignored) {
		MainFrame3.alwaysOnTop = owner.pinButton.isSelected();
		owner.frame.setAlwaysOnTop(MainFrame3.alwaysOnTop);
	}

}
