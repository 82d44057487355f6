package unnamed;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Ends the key handling of a {@link CurveEditorPanel} shown in a popup once the popup closes: the editor's key filter
 * leaves the application.
 */
class PopupCloseListener implements PopupMenuListener {

	final CurveEditorPanel owner;

	PopupCloseListener(CurveEditorPanel owner) {
		this.owner = owner;
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// the editor registers its key filter when it is shown
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// Without an application context there is no key filter to remove.
		AppContext2 context = AppContext2.getInstance();
		if (context != null) {
			context.removeKeyFilter(owner);
		}
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		// A cancelled popup goes through the same path, so the key filter leaves either way.
		popupMenuWillBecomeInvisible(e);
	}
}
