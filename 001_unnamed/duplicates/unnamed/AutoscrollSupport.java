/*
 * Scrolls the enclosing JViewport when a drag point comes within a margin of the visible area's
 * edges, moving the view by a per-edge step and clamping it inside the component; autoscroll
 * checks top, bottom, left and right in that order.
 */
package unnamed;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.Autoscroll;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class AutoscrollSupport implements Autoscroll
{
    /**
     * Per-edge scroll step, in pixels.
     */
    Insets scrollInsets;
    /**
     * Per-edge trigger distance from the visible edge.
     */
    Insets margin;
    Component component;
    
    public AutoscrollSupport(final Component component, final Insets margin, final Insets scrollInsets) {
        this.component = component;
        this.margin = margin;
        this.scrollInsets = scrollInsets;
    }
    
    /**
     * Uses the same insets as both trigger margin and scroll step.
     */
    public AutoscrollSupport(final Component component, final Insets insets) {
        this(component, insets, insets);
    }
    
    @Override
    public void autoscroll(final Point point) {
        // With no hooks, the first edge that scrolls ends the call; with hooks, the later edges
        // are checked too.
        final Diagnostics[] hooks = DndTreeTable.getHooks();
        final JViewport viewport = findViewport();
        if (viewport == null) {
            return;
        }
        final Point viewPosition = viewport.getViewPosition();
        final int height = viewport.getExtentSize().height;
        final int width = viewport.getExtentSize().width;
        
        if (point.y - viewPosition.y < margin.top) {
            // Example: view y 100, point y 110, margin.top 20 gives 10 < 20, so with step 150 the
            // view moves to max(-50, 0) = 0.
            viewport.setViewPosition(new Point(viewPosition.x, Math.max(viewPosition.y - scrollInsets.top, 0)));
            if(hooks==null)return;
        }
        if (viewPosition.y + height - point.y < margin.bottom) {
            // Clamped to component height minus extent height so the view never passes the bottom.
            viewport.setViewPosition(new Point(viewPosition.x, Math.min(viewPosition.y + scrollInsets.bottom, component.getHeight() - height)));
            if(hooks==null)return;
        }
        if (point.x - viewPosition.x < margin.left) {
            viewport.setViewPosition(new Point(Math.max(viewPosition.x - scrollInsets.left, 0), viewPosition.y));
            if(hooks==null)return;
        }

        if (viewPosition.x + width - point.x < margin.right) {
            viewport.setViewPosition(new Point(Math.min(viewPosition.x + scrollInsets.right, component.getWidth() - width), viewPosition.y));
        }
    }
    
    @Override
    public Insets getAutoscrollInsets() {
        // Insets as large as the component make every drag point fall in the autoscroll region,
        // leaving the margin checks to decide.
        return new Insets(component.getHeight(), component.getWidth(), component.getHeight(), component.getWidth());
    }
    
    JViewport findViewport() {
        // Null when the component is not inside a viewport, which makes autoscroll do nothing.
        return (JViewport)SwingUtilities.getAncestorOfClass(JViewport.class, this.component);
    }
}
