/*
 * Resets the chooser panel's cursor to the default each time the panel is shown, so an earlier
 * cursor does not carry over.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class CursorOnShowListener extends ComponentAdapter {
	final DialogFileChooser panel;

	CursorOnShowListener(DialogFileChooser panel) {
		this.panel = panel;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		panel.setCursor(Cursor.getDefaultCursor());
	}
	
}
