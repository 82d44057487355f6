package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Remembers where in the splash window the mouse was pressed, so that {@link WindowDragListener} moves the window
 * with the mouse keeping that point under it.
 */
class DragPressListener extends MouseAdapter {

    final SplashWindow win;

    DragPressListener(SplashWindow win) {
        this.win = win;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The origin is kept in a static field of SplashWindow, not in win, so the last press in
        // any splash window is the one used.
        SplashWindow.dragOrigin = e.getPoint();
    }
}
