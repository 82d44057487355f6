package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Re-checks the import dialog's path field after each key typed in it: the import button follows it. */
class PathFieldKeyListener extends KeyAdapter {
	final ImportFilesDialog owner;

	PathFieldKeyListener(final ImportFilesDialog owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(final KeyEvent e) {
		// On key release the field's text already includes the key's change.
		owner.updateImportButton();
	}
}
