package unnamed;

import javax.swing.JFrame;

/**
 * What the command frame's listeners ask the application for: the command frame, and the main
 * frame it is kept in front of.
 */
public interface FrameContext {

    /** The command frame, or {@code null} before it is built. */
    CommandFrame getCommandFrame();

    /** The frame of the application's main window. */
    JFrame getMainFrame();
}
