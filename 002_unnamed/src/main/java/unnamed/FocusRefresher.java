package unnamed;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Lays out and repaints a window again each time it gets the focus.
 */
public class FocusRefresher implements WindowFocusListener {
    private final Window window;

    public FocusRefresher(Window window) {
        this.window = window;
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        // Lays out before the repaint, so the repaint draws the children at their new bounds.
        window.validate();
        // Asks for a repaint within 50 milliseconds; the painting itself happens later, on the
        // event thread.
        window.repaint(50);
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        // Losing the focus changes nothing the window shows.
    }
}
