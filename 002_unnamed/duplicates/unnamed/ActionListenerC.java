package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

/** The divider's right button: the second view is hidden; the left button now shows it again. */
class ActionListenerC extends BaseAction {
	final SplitViewToolBar owner;

	ActionListenerC(SplitViewToolBar owner, Object source, String name, Component c) {
		super(source, name, c);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The toggle and both buttons change together, so only the left divider button stays
		// visible.
		owner.modeToggle.setSelected(false);
		owner.leftDividerButton.setVisible(true);
		owner.rightDividerButton.setVisible(false);
	}
}
