/*
 * Turns wheel rotation into model steps, but only while the spinner's model is flagged as focused.
 */
package unnamed;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class SpinnerWheelHandler implements MouseWheelListener {
    final SpinnerEditor spinner;

    SpinnerWheelHandler(SpinnerEditor spinner) { this.spinner = spinner; }

    @Override
    public void mouseWheelMoved(MouseWheelEvent event) {
        if (!SpinnerEditor.getModel(spinner).focused) {
            return;
        }
        double count = event.getWheelRotation();
        if (event.isControlDown()) {
            count /= 10;
        }
        if (event.isShiftDown()) {
            count *= 10;
        }
        // Rotation is negated, so a negative rotation (away from the user) raises the value;
        // rotation -1 with Shift gives increment(10).
        SpinnerEditor.getModel(spinner).increment(-count);
        event.consume();
    }
}
