/*
 * Scrolls the nearest enclosing JViewport of a component during drag and drop, as AWT's Autoscroll
 * callback. When the drag point is closer than the threshold inset to a visible edge, the view
 * moves by the matching step inset, clamped to the component's bounds. getAutoscrollInsets spans
 * the whole component size, so the drag system can request autoscroll anywhere inside it.
 */
package unnamed;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.Autoscroll;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class AutoscrollSupport implements Autoscroll {
    Component component;
    Insets threshold;
    Insets step;

    /**
     * The same insets serve as both the edge threshold and the scroll step.
     */
    public AutoscrollSupport(Component component, Insets symmetricInset) {
        this(component, symmetricInset, symmetricInset);
    }

    public AutoscrollSupport(Component component, Insets threshold, Insets step) {
        this.component = component;
        this.threshold = threshold;
        this.step = step;
    }

    @Override
    public void autoscroll(Point p) {
        int mode = DraggableTreeTable.getMode();
        JViewport viewport = getViewport();
        if (viewport == null) {
            return;
        }
        Point origin = viewport.getViewPosition();
        int viewportHeight = viewport.getExtentSize().height;
        int viewportWidth = viewport.getExtentSize().width;

        // Distances are measured from the visible origin. Example: with origin.y 100, p.y 110 and
        // threshold.top 20, the view scrolls up by step.top but never above 0.
        if (p.y - origin.y < threshold.top) {
            viewport.setViewPosition(new Point(origin.x, Math.max(origin.y - step.top, 0)));
            if (mode != 0) {
                return;
            }
        }
        if ((origin.y + viewportHeight - p.y) < threshold.bottom) {
            // Height minus visible height is the largest valid origin, so the view cannot pass the
            // component's bottom edge.
            viewport.setViewPosition(new Point(origin.x, Math.min(origin.y + step.bottom, component.getHeight() - viewportHeight)));
            if (mode != 0) {
                return;
            }
        }
        if (p.x - origin.x < threshold.left) {
            viewport.setViewPosition(new Point(Math.max(origin.x - step.left, 0), origin.y));
            if (mode != 0) {
                return;
            }
        }
        if ((origin.x + viewportWidth - p.x) < threshold.right) {
            viewport.setViewPosition(new Point(Math.min(origin.x + step.right, component.getWidth() - viewportWidth), origin.y));
        }
    }

    @Override
    public Insets getAutoscrollInsets() {
        int top = component.getHeight();
        int left = component.getWidth();
        return new Insets(top, left, top, left);
    }

    JViewport getViewport() {
        return (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, component);
    }
}
