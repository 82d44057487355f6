/*
 * Dismisses the owning popup on any mouse press, but only while the popup has a target; with no
 * target the press is ignored.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickDismissListener extends MouseAdapter {
    final DialogContext popup;

    ClickDismissListener( final DialogContext popup ) { this.popup = popup; }

    @Override public void mousePressed( final MouseEvent e ) {
        if ( popup.target != null ) {
            popup.dismiss();
        }
    }
}
