package panels;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The tool panels that the menus open, each in a window of its own. Showing a panel
 * that is already open brings its window to the front instead of opening a second one.
 */
public enum PanelType {
    CLASHES("Clashes"),
    DEMOLITION("Demolition");

    private final String title;
    /**
     * One window per constant, shared by every caller for as long as the program runs.
     */
    private JFrame window;

    PanelType(String title) {
        this.title = title;
    }

    /** The title of the panel's window. */
    public String getTitle() {
        return title;
    }

    /** Whether the panel's window is open. */
    public boolean isShowing() {
        return window != null && window.isVisible();
    }

    /** Opens the panel's window, or brings it to the front if it is open. */
    public void show() {
        // Swing windows must be created and shown on the event thread; a call from elsewhere is
        // reposted there and returns before the window opens.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::show);
            return;
        }
        if (window == null) {
            window = new JFrame(title);
            // Closing only hides the frame, so the next show reuses it and isShowing turns false.
            window.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            window.setMinimumSize(new Dimension(320, 240));
            window.pack();
            window.setLocationByPlatform(true);
        }
        window.setVisible(true);
        window.toFront();
    }
}
