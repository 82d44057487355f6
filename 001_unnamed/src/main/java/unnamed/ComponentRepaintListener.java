/*
 * Keeps a calendar view drawn to fit its component. Showing or resizing recomputes the preferred
 * size and repaints, a resize also repaints the parent, a move only repaints, and hiding does
 * nothing.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ComponentRepaintListener implements ComponentListener {

    final CalendarView panel;

    ComponentRepaintListener(CalendarView _left) {
        panel = _left;
    }

    @Override
    public void componentShown(ComponentEvent arg0) {
        panel.updatePreferredSize();
        panel.repaint();
    }

    @Override
    public void componentResized(ComponentEvent arg0) {
        panel.updatePreferredSize();
        panel.repaint();
        panel.getParent().repaint();
    }

    @Override
    public void componentMoved(ComponentEvent arg0) {
        panel.repaint();
    }

    @Override
    public void componentHidden(ComponentEvent arg0) {
    }
}
