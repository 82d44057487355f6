/*
 * Each time the panel is shown, passes it to the current application context's show method.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

 class ViewShownListener extends ComponentAdapter {
	final SceneViewPanel panel;

	ViewShownListener(SceneViewPanel panel) {
		this.panel = panel;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		AppContext3.getCurrent().show(panel);
	}
	
}
