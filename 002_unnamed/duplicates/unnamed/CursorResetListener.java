/*
 * Restores the default cursor on the owning GuardedFileChooser each time the component this
 * listener watches is shown.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/* package */ class CursorResetListener extends ComponentAdapter {
	final GuardedFileChooser owner;
	
	CursorResetListener(final GuardedFileChooser owner) {
		this.owner = owner;
	}
	
	@Override
	public void componentShown(final ComponentEvent e) {
		this.owner.setCursor(Cursor.getDefaultCursor());
	}
}
