/*
 * Repaints the range slider whenever it gains or loses focus, so anything it draws differently by
 * focus state is updated.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class RepaintFocusListener extends FocusAdapter {
    final RangeSlider canvas;

    RepaintFocusListener( final RangeSlider canvas ){ this.canvas = canvas; }


    @Override public void focusGained( final FocusEvent e ) {
        canvas.repaint();
    }


    @Override public void focusLost( final FocusEvent e ) {
        canvas.repaint();
    }
}
