/*
 * Puts a component's cursor back to the default whenever that component is shown.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class CursorResetOnShowListener extends ComponentAdapter {
	final java.awt.Component panel;

	CursorResetOnShowListener(java.awt.Component panel) {
		this.panel = panel;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		panel.setCursor(Cursor.getDefaultCursor());
	}	
}
