/*
 * On a click, switches the toolbar's view between perspective and orthographic projection, but
 * only when the view is a WalkFlyView. The camera control's orthographic flag is kept in step, and
 * its animation is turned off. Entering sets a hand cursor on the view, and leaving restores the
 * cursor registered under the default name.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Toggles between perspective and orthographic projection on click.
 * Shows a temporary hand cursor on hover.
 */
class ProjectionToggleMouseListener extends MouseAdapter {
	final ViewToolbar owner;

	ProjectionToggleMouseListener(ViewToolbar owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		final var scheme = AppContext.readFlag();
		if (!(owner.view instanceof WalkFlyView wv)) {
			return;
		}
		boolean useIso;
		if (owner.view.getProjection() == Projection4.PERSPECTIVE) {
			useIso = true;
			owner.view.setProjection(Projection4.ORTHOGRAPHIC);
			// When AppContext.readFlag returns 0, the switch to orthographic is undone at once, so
			// a perspective view stays perspective and useIso ends false.
			if (scheme == 0) {
				useIso = false;
				owner.view.setProjection(Projection4.PERSPECTIVE);
			}
		} else {
			useIso = false;
			owner.view.setProjection(Projection4.PERSPECTIVE);
		}
		// Reached only for a WalkFlyView, after the projection has been settled on either branch.
		wv.cameraControl.setOrthographic(useIso);
		wv.cameraControl.setAnimated(false);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		owner.view.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		owner.view.setCursorName(CursorRegistry.defaultCursorName);
	}
}
