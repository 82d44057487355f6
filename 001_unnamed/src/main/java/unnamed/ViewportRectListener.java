/*
 * On each viewport change, copies the visible rectangle of the view's scroll pane into its
 * clipRect. With no scroll pane set, clipRect keeps its last value.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ViewportRectListener implements ChangeListener {

    final CalendarView panel;

    ViewportRectListener(CalendarView _left) {
        panel = _left;
    }

    @Override
    public void stateChanged(ChangeEvent e) {

        if (panel.scrollPane != null) {
            panel.clipRect = panel.scrollPane.getViewport().getViewRect();
        }
    }
}
