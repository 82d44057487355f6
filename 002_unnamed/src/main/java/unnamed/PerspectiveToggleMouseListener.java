/*
 * Switches a WalkFlyView between perspective and orthographic projection on click. The choice is
 * mirrored into the view's camera control with animation turned off, and clicks on any other kind
 * of view do nothing. Hovering shows a hand cursor, and leaving restores the registry's default
 * cursor name.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// toggle perspective / orthographic on WalkFlyView
class PerspectiveToggleMouseListener extends MouseAdapter {
	final ViewToolbar owner;

	PerspectiveToggleMouseListener(ViewToolbar toolbar) {
		owner = toolbar;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Counter2[] l = Listenable.getCounters();
		// Guards the WalkFlyView casts below. It runs after the counters are read, so that read
		// happens on every click.
		if (!(owner.view instanceof WalkFlyView)) {
			return;
		}
		boolean on;

		if (owner.view.getProjection() == Projection4.PERSPECTIVE) {
			owner.view.setProjection(Projection4.ORTHOGRAPHIC);
			on = true;
			// When getCounters returns a non-null array, the switch to orthographic is undone: a
			// perspective view stays perspective and the camera gets on = false.
			if (l != null) {
				owner.view.setProjection(Projection4.PERSPECTIVE);
				on = false;
			}
		} else {
			owner.view.setProjection(Projection4.PERSPECTIVE);
			on = false;
		}

		((WalkFlyView) owner.view).cameraControl.setOrthographic(on);
		((WalkFlyView) owner.view).cameraControl.setAnimated(false);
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
