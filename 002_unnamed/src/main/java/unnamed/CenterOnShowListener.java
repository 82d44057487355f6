/*
 * Each time the LanguageDialog is shown, centers it relative to its owner frame and resets its
 * changed flag to false; hiding does nothing.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/* package */ class CenterOnShowListener extends ComponentAdapter {
	final LanguageDialog dialog;
	
	CenterOnShowListener(final LanguageDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void componentShown(final ComponentEvent e) {
		this.dialog.setLocationRelativeTo(this.dialog.ownerFrame);
		this.dialog.changed = false;
	}
	
	@Override
	public void componentHidden(final ComponentEvent e) {
	}
}
