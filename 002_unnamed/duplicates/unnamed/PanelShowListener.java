/*
 * Reports the ViewA to the shared AppContext2 instance through onShown each time the watched
 * component becomes visible.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/* package */ class PanelShowListener extends ComponentAdapter {
	final ViewA owner;
	
	PanelShowListener(final ViewA owner) {
		this.owner = owner;
	}
	
	@Override
	public void componentShown(final ComponentEvent e) {
		AppContext2.getInstance().onShown(this.owner);
	}
}
