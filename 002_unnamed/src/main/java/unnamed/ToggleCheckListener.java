package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Shows the options panel of a session panel in its details while the check box is ticked.
 */
class ToggleCheckListener implements ActionListener {
	ToggleCheckListener(SessionPanel parent) {
		this.dialog = parent;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final JCheckBox source = (JCheckBox) e.getSource();
		// The panel is removed first and added back only when ticked, so it is never added twice.
		dialog.detailsPanel.remove(dialog.optionsPanel);
		if (source.isSelected()) {
			dialog.detailsPanel.add(dialog.optionsPanel);
		}
		// The layout is redone after the change, and a repaint is asked for within 50 ms.
		dialog.validate();
		dialog.repaint(50L);
	}

	final SessionPanel dialog;
}
