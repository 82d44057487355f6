/*
 * Forwards any mouse click on its component to the wrapped menu item's action, passing a null
 * action event.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ActionTriggerMouseListener extends MouseAdapter {
	final SubMenuItem action;

	ActionTriggerMouseListener(SubMenuItem item) {
		action = item;
	}

	@Override
	public void mouseClicked(MouseEvent ev) {
		action.actionPerformed(null);
	}

}
