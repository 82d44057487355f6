/*
 * While a FocusAwareField holds focus, its model is marked focused, its wheel listener is attached
 * to the enclosing window and its key filter is registered with the current AppContext3, if there
 * is one. Losing focus undoes all three and resets the model's value from savedValue.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.SwingUtilities;

class FocusSyncListener implements FocusListener
{
    final FocusAwareField owner;
    
    FocusSyncListener(final FocusAwareField focusAwareField) {
        owner = focusAwareField;
    }
    
    @Override
    public void focusLost(final FocusEvent focusEvent) {
        FocusAwareField.model(owner).focused = false;
        final Component windowAncestor;
        if ((windowAncestor = SwingUtilities.getWindowAncestor(focusEvent.getComponent())) != null) {
            // The wheel listener sits on the window, not the field, so the wheel works anywhere
            // over the window while the field is focused.
            windowAncestor.removeMouseWheelListener(owner.wheelListener);
        }
        AppContext3.findCurrent().ifPresent(context -> context.removeKeyFilter(owner.keyFilter));
        FocusAwareField.model(owner).setValue(FocusAwareField.model(owner).savedValue.get());
    }
    
    @Override
    public void focusGained(final FocusEvent focusEvent) {
        FocusAwareField.model(owner).focused = true;
        final Component windowAncestor;
        if ((windowAncestor = SwingUtilities.getWindowAncestor(focusEvent.getComponent())) != null) {
            windowAncestor.addMouseWheelListener(owner.wheelListener);
        }
        AppContext3.findCurrent().ifPresent(context -> context.addKeyFilter(owner.keyFilter));
    }
}
