/*
 * Repaints the RangeSlider on both focus gain and focus loss, so its painting is redone whenever
 * focus enters or leaves.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/* package */ class RepaintOnFocusListener extends FocusAdapter {
	final RangeSlider owner;
	
	RepaintOnFocusListener(final RangeSlider owner) {
		this.owner = owner;
	}
	
	@Override
	public void focusGained(final FocusEvent e) {
		this.owner.repaint();
	}
	
	@Override
	public void focusLost(final FocusEvent e) {
		this.owner.repaint();
	}
}
