/*
 * When the mouse enters a component, builds a Ctrl+F1 KEY_PRESSED event aimed at that component
 * and dispatches it, so the component's own key handling reacts as if those keys were pressed.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Dispatches a synthetic Ctrl+F1 key press when the mouse enters the component.
 */
class HelpKeyMouseListener extends MouseAdapter {
	final WorkspaceDialog owner;
	HelpKeyMouseListener(WorkspaceDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		try {
			var event = new KeyEvent(e.getComponent(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_MASK,
					KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED);
			e.getComponent().dispatchEvent(event);
		} catch (Throwable ex) {
			// A failure while building or dispatching the event is only logged at debug level and
			// does not leave the listener.
			Log.Logs.debug(Log.describe(ex));
		}
	}
}
