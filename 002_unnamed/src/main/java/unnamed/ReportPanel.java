package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * The panel the tool dockable shows: the page viewer's report. Inside a scroll pane it follows the viewport's width
 * unless horizontal scrolling is enabled.
 */
public class ReportPanel extends JPanel implements Scrollable {

    private static final int UNIT_INCREMENT = 16;

    private PageViewer pageViewer;
    private boolean horizontalScrollEnabled;

    public ReportPanel() {
        super(new BorderLayout());
    }

    /** The page viewer whose report this panel shows, or null before one is set. */
    public PageViewer getPageViewer() {
        return pageViewer;
    }

    public void setPageViewer(PageViewer pageViewer) {
        this.pageViewer = pageViewer;
        // Only a repaint: a new viewer does not trigger a new layout.
        repaint();
    }

    public boolean isHorizontalScrollEnabled() {
        return horizontalScrollEnabled;
    }

    /** With horizontal scrolling the panel keeps its preferred width; without it, it fits the viewport's width. */
    public void setHorizontalScrollEnabled(boolean enabled) {
        this.horizontalScrollEnabled = enabled;
        // Tracking the viewport width changes the layout, so a repaint alone would not be enough.
        revalidate();
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return UNIT_INCREMENT;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A block scroll moves by one visible page in the direction scrolled.
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return !horizontalScrollEnabled;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // The height is never stretched to the viewport, so a taller report scrolls vertically.
        return false;
    }
}
