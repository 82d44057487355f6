/*
 * Refreshes the owning workspace dialog after every key release in the component it is attached
 * to.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class RefreshOnKeyListener extends KeyAdapter {
    final WorkspaceDialog owner;

    RefreshOnKeyListener(final WorkspaceDialog owner) { this.owner = owner; }


    @Override
    public void keyReleased( final KeyEvent e ) {
        owner.refresh();
    }

}
