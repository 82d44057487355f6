/*
 * On mouse entry, builds a KEY_PRESSED event for F1 with modifier value 2, which is InputEvent's
 * Ctrl mask, and dispatches it to the entered component. Any failure is logged at debug level
 * only.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Synthesize F1 key press on mouse over */
class HelpKeyHoverAdapter extends MouseAdapter {
	final ProjectCreateDialog helpTarget;

	HelpKeyHoverAdapter(ProjectCreateDialog helpTarget) {
		this.helpTarget = helpTarget;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		try {
			KeyEvent keyEvent = new KeyEvent(e.getComponent(), KeyEvent.KEY_PRESSED,
					System.currentTimeMillis(), 2, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED);
			e.getComponent().dispatchEvent(keyEvent);
		} catch(Throwable t) {
			Log.logger.debug(Log.getStackTrace(t));
		}
	}
}
