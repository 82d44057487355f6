package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

 class ViewShownListener extends ComponentAdapter {
	final ViewPanel panel;

	ViewShownListener(ViewPanel panel) {
		this.panel = panel;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		AppContext3.getCurrent().show(panel);
	}
	
}
