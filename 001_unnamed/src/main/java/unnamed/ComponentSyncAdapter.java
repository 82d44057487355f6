package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Updates the visible command frame whenever the observed component is moved or resized.
 *
 * @see java.awt.event.ComponentAdapter
 */
class ComponentSyncAdapter extends ComponentAdapter {

    /** Maintains a reference to the window frame. */
    final CommandFrame frame;

    /**
     * Provides the command frame and the main frame.
     */
    private final FrameContext context;

    /**
     * Creates a new component sync adapter.
     *
     * @param frame the command frame
     * @param context the frame context
     */
    ComponentSyncAdapter(CommandFrame frame, FrameContext context) {
        super();
        this.frame = frame;
        this.context = context;
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        if (context.getCommandFrame() != null && context.getCommandFrame().isVisible()) {
            context.getCommandFrame().refreshAlwaysOnTop(context.getMainFrame());
        }
    }

    @Override
    public void componentResized(ComponentEvent e) {
        if (context.getCommandFrame() != null && context.getCommandFrame().isVisible()) {
            context.getCommandFrame().refreshAlwaysOnTop(context.getMainFrame());
        }
    }
}
