/*
 * Runs the action returned by SubMenu.getAction on every click, whatever the button or click
 * count.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Fires an action on mouse click.
 */
class ActionTriggerMouseListener extends MouseAdapter {
	final SubMenu action;

	ActionTriggerMouseListener(SubMenu o) {
		action = o;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		action.getAction().run();
	}
}
