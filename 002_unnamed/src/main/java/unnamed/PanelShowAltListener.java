/*
 * Reports the JDialog it was built with to the shared AppContext2 instance via onShown each time
 * that dialog is shown.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PanelShowAltListener extends ComponentAdapter {
	final javax.swing.JDialog owner;
	
	PanelShowAltListener(final javax.swing.JDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void componentShown(final ComponentEvent e) {
		AppContext2.getInstance().onShown(this.owner);
	}
}
