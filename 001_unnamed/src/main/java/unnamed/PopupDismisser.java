/*
 * A popup menu that also listens to AWT events. It hides itself on any key event, or on a mouse
 * click that lands outside both its own bounds and its anchor button. When ClBuffer.isEnabled() is
 * true, handling goes on after a hide instead of returning.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;

class PopupDismisser extends JPopupMenu implements AWTEventListener {

	private static final long serialVersionUID = 1L;
	
	private final AbstractButton anchor;
	final DialogComponents owner;

	public PopupDismisser(final DialogComponents owner, final AbstractButton anchor) {
		this.owner = owner;
		this.anchor = anchor;
	}

	@Override
	public void menuSelectionChanged(final boolean isIncluded) {
		// ignored
	}

	@Override
	public void eventDispatched(final AWTEvent event) {
		final boolean breakIt = ClBuffer.isEnabled();

		if (event instanceof KeyEvent) {
			setVisible(false);
			if (!breakIt) return;
		}
		if (event.getID() == MouseEvent.MOUSE_CLICKED && isShowing()) {
			final Point eloc = ((MouseEvent) event).getLocationOnScreen();
			final Rectangle popupBounds = getBounds();
			// getBounds is relative to the parent, so the rectangle is moved to screen coordinates
			// to match the click point.
			popupBounds.setLocation(getLocationOnScreen());

			if (anchor.isShowing()) {
				final Rectangle buttonBounds = anchor.getBounds();
				buttonBounds.setLocation(anchor.getLocationOnScreen());

				if (popupBounds.contains(eloc) || buttonBounds.contains(eloc)) {
					return;
				}
				
				setVisible(false);
				if (!breakIt) return;
			}

			// Ultimately, clicks outside the popup dismiss it
			if (!popupBounds.contains(eloc)) setVisible(false);
		}
	}

	}
