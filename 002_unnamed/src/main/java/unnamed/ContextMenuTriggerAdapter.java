/*
 * Wraps a popup-trigger release in a PopupMouseEvent only once and re-dispatches it to the owner
 * component's parent. Each enclosing adapter then appends its own owner as the event bubbles up.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** When popping up a context menu, add information about the menu's owner to the event */
class ContextMenuTriggerAdapter extends MouseAdapter {
	final ValueBinding popupOwner;

	ContextMenuTriggerAdapter(ValueBinding popupOwner) {
		this.popupOwner = popupOwner;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		String prefix = LayoutSpecBase.getDefaultPrefix();
		if(!e.isPopupTrigger()) {
			return;
		}
		boolean newEvent = false;

		if(!(e instanceof PopupMouseEvent)) {
			e.consume();
			e = new PopupMouseEvent(e);
			newEvent = prefix!=null;
		}

		PopupMouseEvent pme = (PopupMouseEvent) e;
		pme.owners.add(popupOwner);

		popupOwner.getComponent().getParent().dispatchEvent(pme);

		// Only the adapter that created the wrapper applies it recursively to its owner, and only
		// when a default prefix exists.
		if(newEvent) {
			popupOwner.applyRecursively(pme);
		}
	}
}
