/*
 * Restores the default cursor on the owning FileChooserDialog2 every time the watched component
 * becomes visible, through the componentShown callback.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/* package */ class CursorResetOnShowListener extends ComponentAdapter {
	final FileChooserDialog2 owner;
	
	CursorResetOnShowListener(final FileChooserDialog2 owner) {
		this.owner = owner;
	}
	
	@Override
	public void componentShown(final ComponentEvent e) {
		this.owner.setCursor(Cursor.getDefaultCursor());
	}
}
