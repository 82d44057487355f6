/*
 * Reads and writes an editor's string through a text component.
 */
package unnamed;

import javax.swing.text.JTextComponent;

class TextBinding implements StringChannel {

	final StringValueEditor owner;
	private final JTextComponent component;

	TextBinding(StringValueEditor seditor, JTextComponent field) {
		this.owner = seditor;
		this.component = field;

	}

	@Override
	public String get() {
		return this.component.getText();
	}

	@Override
	public void accept(String value) {

		// The updating flag is set only while the text is replaced.
		this.owner.setUpdating(true);
		this.component.setText(value);
		this.owner.setUpdating(false);

		// STRING_LOG values put the caret at the end, e.g. 12 for a 12-character document; other
		// types put it at 0.
		int position = this.owner.getValueType() == PropertyType.STRING_LOG ? this.component.getDocument().getLength()
				: 0;
		this.component.setCaretPosition(position);

	}

}
