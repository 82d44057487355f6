package unnamed;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Lays out and repaints a window again each time it gets the focus, so that
 * it shows what changed in the session while another window was in front.
 */
public class FocusRefresher2 implements WindowFocusListener {
    private final Window window;
    /**
     * Only handed out by getSession; the focus handling never reads it.
     */
    private final Session session;

    public FocusRefresher2(Window window, Session session) {
        this.window = window;
        this.session = session;
    }

    /** The session whose data the window shows. */
    public Session getSession() {
        return session;
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        // Lays out before the repaint, so the repaint draws the children at their new bounds.
        window.validate();
        // With no delay given, Swing repaints as soon as it can rather than within a set time.
        window.repaint();
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        // Losing the focus changes nothing the window shows.
    }
}
