package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Keeps the file list of an {@link ImportDialog} laid out and current as the dialog is shown or resized. */
class DialogResizeListener extends ComponentAdapter {
    final ImportDialog owner;

    DialogResizeListener(ImportDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // Runs on every showing, not only the first.
        this.owner.refresh();
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Only lays out the table again; its contents are not reloaded on a resize.
        this.owner.getModel().table.revalidate();
    }
}
