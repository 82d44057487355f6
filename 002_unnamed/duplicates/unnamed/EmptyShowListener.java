/*
 * Reacts to being shown with an empty componentShown override, so showing the PromptDialog
 * triggers no action from this listener.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class EmptyShowListener extends ComponentAdapter {
	final PromptDialog owner;
	
	EmptyShowListener(final PromptDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void componentShown(final ComponentEvent e) {
	
	}
}
