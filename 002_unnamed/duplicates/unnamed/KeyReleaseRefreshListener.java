/*
 * Asks the ImportFilesDialog to update its import button after every key release on the component
 * this listener is attached to.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/* package */ class KeyReleaseRefreshListener extends KeyAdapter {
	final ImportFilesDialog owner;
	
	/* package */ KeyReleaseRefreshListener(final ImportFilesDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void keyReleased(final KeyEvent e) {
		this.owner.updateImportButton();
	}
}
