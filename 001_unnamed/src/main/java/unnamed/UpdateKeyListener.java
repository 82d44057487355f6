/*
 * Refreshes the owning path chooser panel after every key release in the component it listens to.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class UpdateKeyListener extends KeyAdapter {
    final PathChooserPanel owner;

    UpdateKeyListener(final PathChooserPanel owner) { this.owner = owner; }


    @Override public void keyReleased( final KeyEvent e ) {
        owner.refresh();
    }
}
