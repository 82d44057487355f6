/*
 * Rebuilds the owning info panel each time its component is resized or shown; hide and move events
 * do nothing.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ResizeRepaintListener implements ComponentListener {
	final InfoPanel2 owner;

	ResizeRepaintListener(InfoPanel2 panel) {
		owner = panel;
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentResized(ComponentEvent e) {
		owner.rebuild();
	}

	@Override
	public void componentShown(ComponentEvent e) {
		owner.rebuild();
	}
}
