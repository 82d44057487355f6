package unnamed;

import javax.swing.JFrame;

/**
 * A frame that belongs to an application: closing it (see {@link WindowCloseHandler}) asks the application, tells it
 * the window goes, and releases the application.
 */
public class FrameHolder extends JFrame {
    private static final long serialVersionUID = 1L;

    /** The application the frame belongs to. */
    protected AppContext2 frame;

    /**
     * Leaves the application null, so getApplication returns null.
     */
    public FrameHolder() {
        super();
    }

    public FrameHolder(AppContext2 application) {
        super();
        this.frame = application;
    }

    /**
     * Returns null for a frame made with the no-argument constructor.
     */
    public AppContext2 getApplication() {
        return frame;
    }
}
