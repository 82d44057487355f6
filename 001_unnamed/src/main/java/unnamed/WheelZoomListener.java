/*
 * Turns wheel rotation into steps on a FocusAwareField's model, but only while that model is
 * focused.
 */
package unnamed;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class WheelZoomListener implements MouseWheelListener
{
    final FocusAwareField owner;
    
    WheelZoomListener(final FocusAwareField focusAwareField) {
        owner = focusAwareField;
    }
    
    @Override
    public void mouseWheelMoved(final MouseWheelEvent mouseWheelEvent) {
        if (!FocusAwareField.model(owner).focused) {
            return;
        }
        // Ctrl makes steps ten times finer and Shift ten times coarser, so both together cancel
        // out. A rotation of -1 with Ctrl gives -0.1, so adjust receives 0.1.
        double amount = mouseWheelEvent.getWheelRotation();
        if (mouseWheelEvent.isControlDown()) {
            amount /= 10.0;
        }
        if (mouseWheelEvent.isShiftDown()) {
            amount *= 10.0;
        }
        FocusAwareField.model(owner).adjust(-amount);
        mouseWheelEvent.consume();
    }
}
