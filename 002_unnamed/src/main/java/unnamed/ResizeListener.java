package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Lays the info panel's rows out again when the panel is resized or shown. */
class ResizeListener extends ComponentAdapter {
    ResizeListener(ObjectInfoPanel panel) {
        super();
        owner = panel;
    }

    final ObjectInfoPanel owner;

    @Override
    public void componentResized(ComponentEvent e) {
        owner.refresh();
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // Being shown also lays the rows out again, even when the panel's size did not change.
        owner.refresh();
    }
}
