/*
 * Shows its popup menu at the mouse position over the event's component when a press or release is
 * the platform's popup trigger.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class PopupMenuMouseAdapter extends MouseAdapter{
	private final JPopupMenu menu;
	
	PopupMenuMouseAdapter(JPopupMenu menu) {
		super();
		
		this.menu = menu;
	}
	
	@Override
	public void mousePressed(final MouseEvent pEvent) {
		if (pEvent.isPopupTrigger()) {
			this.showPopup(pEvent);
		}
	}
	
	/**
	 * Both press and release are checked because platforms differ in which of the two events
	 * reports isPopupTrigger.
	 */
	@Override
    public void mouseReleased(final MouseEvent pEvent) {
        if (pEvent.isPopupTrigger()) {
            this.showPopup(pEvent);
        }
    }

	private void showPopup(MouseEvent pEvent) {
		this.menu.show(pEvent.getComponent(), pEvent.getX(), pEvent.getY());
	}
}
