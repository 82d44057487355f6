/*
 * On each key release, switches the owner panel to its custom option if it is not already
 * selected, then refreshes the panel so the refresh sees that choice.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class CheckboxKeyListener extends KeyAdapter {
    final PathChooserPanel2 owner;

    CheckboxKeyListener( final PathChooserPanel2 owner ) { this.owner = owner; }


    @Override
    public void keyReleased( final KeyEvent e ) {
        if ( !owner.customButton.isSelected() )
            owner.customButton.setSelected( true );
        owner.refresh();
    }
}
