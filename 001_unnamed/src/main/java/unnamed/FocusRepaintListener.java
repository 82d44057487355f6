/*
 * Repaints the parent of a calendar view when the view gains focus; losing focus does nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FocusRepaintListener implements FocusListener
{

    final CalendarView panel;

    FocusRepaintListener(CalendarView _left)
    {
        panel = _left;
    }

    @Override
    public void focusLost(FocusEvent arg0)
    {
    }

    @Override
    public void focusGained(FocusEvent arg0)
    {
        panel.getParent().repaint();
    }
}
