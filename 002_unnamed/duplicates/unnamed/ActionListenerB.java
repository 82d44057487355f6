package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

/** The divider's left button: the second view is shown; the right button now hides it again. */
class ActionListenerB extends BaseAction {
	final SplitViewToolBar owner;

	ActionListenerB(SplitViewToolBar owner, Object source, String name, Component c) {
		super(source, name, c);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The toggle and both buttons change together, so only the right divider button stays
		// visible.
		owner.modeToggle.setSelected(true);
		owner.leftDividerButton.setVisible(false);
		owner.rightDividerButton.setVisible(true);
	}
}
