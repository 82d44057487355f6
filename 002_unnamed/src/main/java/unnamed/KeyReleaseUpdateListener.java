/*
 * Refreshes the FilePathPanel after every key release on the component this listener is attached
 * to.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/* package */ class KeyReleaseUpdateListener extends KeyAdapter {
	final FilePathPanel owner;
	
	KeyReleaseUpdateListener(final FilePathPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void keyReleased(final KeyEvent e) {
		this.owner.refresh();
	}
}
