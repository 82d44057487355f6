/*
 * Moves the splash window to follow the pointer while it is dragged, offset by the shared
 * SplashWindow.dragOrigin point.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class WindowDragListener implements MouseMotionListener {

	final SplashWindow win;
	WindowDragListener (SplashWindow win) { this.win = win; }
	
	@Override
	public void mouseMoved(MouseEvent e) {}
	@Override
	public void mouseDragged(MouseEvent e) {
		Point p = e.getLocationOnScreen();
		win.setLocation(p.x-SplashWindow.dragOrigin.x,p.y-SplashWindow.dragOrigin.y);
	}
}
