/*
 * Accepts the FileChooserDialog3 selection on a click count above one, so triple clicks also
 * count, but only when the dialog reports a selection.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/* package */ class DoubleClickListener extends MouseAdapter {
	final FileChooserDialog3 owner;
	
	DoubleClickListener(final FileChooserDialog3 owner) {
		this.owner = owner;
	}
	
	@Override
	public void mouseClicked(final MouseEvent e) {
		if ((e.getClickCount() > 1) && this.owner.hasSelection()) {
			this.owner.acceptSelection();
		}
	}
}
