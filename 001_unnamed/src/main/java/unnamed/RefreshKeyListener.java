/*
 * Updates the owning dialog's import button after every key release in the component it listens
 * to.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class RefreshKeyListener extends KeyAdapter {
    final ImportDialog2 owner;

    RefreshKeyListener( final ImportDialog2 owner ){ this.owner = owner; }


    @Override public void keyReleased( final KeyEvent e ) {
        owner.updateImportButton();
    }
}
