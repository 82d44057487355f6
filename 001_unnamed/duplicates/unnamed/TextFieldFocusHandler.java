/*
 * Tracks focus for a text field editor: on gain it blocks keys through a static flag shared by all
 * editors, registers the field as a key filter, selects all text and shows the focus color. A
 * permanent loss undoes these steps and queues a focus request.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class TextFieldFocusHandler implements FocusListener {
	final FocusKeyTextField editor;

	final private JTextField textField;

	TextFieldFocusHandler(FocusKeyTextField editor, JTextField textField) {
		this.editor = editor;
		this.textField = textField;
	}

	@Override
	public void focusGained(FocusEvent e) {
		FocusKeyTextField.keysBlocked = true;
		AppContext3.instance().addKeyFilter((KeyFilter)this.textField);
		editor.selectAll();
		// Saves the current background so focusLost can restore it.
		FocusKeyTextField.highlightColor = editor.getBackground();
		editor.setBackground(Theme.focusColor);
	}

	@Override
	public void focusLost(FocusEvent e) {
		// temporary focus changes keep the focused state
		if (!e.isTemporary()) {
			AppContext3.instance().removeKeyFilter((KeyFilter)textField);
			FocusKeyTextField.keysBlocked = false;
			editor.setBackground(FocusKeyTextField.highlightColor);

			SwingUtilities.invokeLater(new FocusRequest(textField));
		}
	}
}
