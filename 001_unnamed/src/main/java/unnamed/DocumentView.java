package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A view of one document (an export source): it keeps the source it shows and the sheet of it that
 * is shown, and lays itself out and repaints when refreshed.
 */
public class DocumentView extends JPanel {

    private static final long serialVersionUID = 1L;

    private ExportSource source;
    private Sheet currentEntry;

    public DocumentView() {
        super(new BorderLayout());
    }

    /** The document shown, or null. */
    public ExportSource getSource() {
        return source;
    }

    /** Shows the document: its own sheet becomes the current one. */
    public void setSource(ExportSource source) {
        this.source = source;
        this.currentEntry = source != null ? source.getImage() : null;
        refresh();
    }

    /** The sheet of the document shown, or null. */
    public Sheet getCurrentEntry() {
        return currentEntry;
    }

    public void setCurrentEntry(Sheet entry) {
        this.currentEntry = entry;
        refresh();
    }

    /** Lays out and repaints the view after its document changed. */
    public void refresh() {
        revalidate();
        repaint();
    }
}
