/*
 * Gives the OptionFilterPanel's text field focus styling and placeholder behaviour. On gain it
 * saves the background, applies the highlight color and clears the field if it still shows
 * originalText. On loss it restores originalText to an empty field and puts back the saved
 * background. Both handlers notify the host only when one is set.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/* package */ class FieldPlaceholderFocusListener extends FocusAdapter {
	final OptionFilterPanel owner;
	
	FieldPlaceholderFocusListener(final OptionFilterPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void focusGained(final FocusEvent e) {
		this.owner.backgroundColor = this.owner.textField.getBackground();
		this.owner.textField.setBackground(ColorPalette.selectionHighlight);
		if (this.owner.textField.getText().equals(this.owner.originalText)) {
			this.owner.textField.setText("");
		}
		if (this.owner.host != null) {
			this.owner.host.onFieldFocusGained();
		}
	}
	
	@Override
	public void focusLost(final FocusEvent e) {
		if (this.owner.textField.getText().equals("")) {
			this.owner.textField.setText(this.owner.originalText);
		}
		this.owner.textField.setBackground(this.owner.backgroundColor);
		if (this.owner.host != null) {
			this.owner.host.onFieldFocusLost();
		}
	}
}
