/*
 * Repositions a SplashWindow while the mouse drags it; plain mouse movement is ignored.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class WindowDragListener implements MouseMotionListener {
    final SplashWindow window;

    WindowDragListener(SplashWindow window) {
        this.window = window;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        Point p = e.getLocationOnScreen();
        // Offsetting by the shared dragPoint: a cursor at (500, 300) with dragPoint (20, 10) puts
        // the window's corner at (480, 290).
        this.window.setLocation(p.x - SplashWindow.dragPoint.x, p.y - SplashWindow.dragPoint.y);
    }
}
