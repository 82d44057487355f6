/*
 * Makes a component act like a link. Clicking opens the item's link through Browser, and hovering
 * switches the owner window's frame to a hand cursor until the mouse leaves.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverCursorListener extends MouseAdapter {
    private final CheckUtils item;
	final InfoWindow owner;

    HoverCursorListener(InfoWindow owner, CheckUtils item) {
    	this.owner = owner;
    	this.item = item;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        Browser.open(item.getLink());
    }

    @Override
    public void mouseEntered(MouseEvent mouseEvent) {
        // The cursor is set on the owner's frame, not on the hovered component.
        owner.frame.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent mouseEvent) {
            owner.frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
