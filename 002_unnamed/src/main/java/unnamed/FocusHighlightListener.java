package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * Highlights a text field while it has focus and tells the AppContext2 panel about each focus
 * change.
 */
class FocusHighlightListener extends FocusAdapter {
	private final JTextField textField;
	private final AppContext2 panel;
	
	FocusHighlightListener(final JTextField textField, final AppContext2 panel) {
		this.textField = textField;
		this.panel = panel;
	}
	
	@Override
	public void focusGained(final FocusEvent e) {
		// The original background goes into the static SettingsPanels.highlightColor, which every
		// instance shares, and focusLost reads it back.
		SettingsPanels.highlightColor = this.textField.getBackground();
		this.textField.setBackground(ColorPalette.selectionHighlight);
		this.panel.onFieldFocusGained();
	}
	
	@Override
	public void focusLost(final FocusEvent e) {
		this.textField.setBackground(SettingsPanels.highlightColor);
		this.panel.onFieldFocusLost();
	}
}
