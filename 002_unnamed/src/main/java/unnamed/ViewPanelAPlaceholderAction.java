/*
 * Swing action owned by a booking frame; its handler has an empty body, so firing it has no
 * effect.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ViewPanelAPlaceholderAction extends AbstractAction {
    final BookingFrame owner;
    ViewPanelAPlaceholderAction (BookingFrame owner, String name) {
        super (name);
        this.owner = owner;
    }

    public void actionPerformed (ActionEvent e) {
    }
}
