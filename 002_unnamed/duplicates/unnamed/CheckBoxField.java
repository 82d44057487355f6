/*
 * Binds a Boolean-typed property to a Swing check box that sits beside the label managed by
 * LabeledField. The constructor rejects any property whose type does not accept Boolean.FALSE. The
 * box is built lazily on the first createComponent2 call, seeded from the current value, and every
 * click commits its selected state through commitCurrent. A null value is always shown as
 * unchecked.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;

public class CheckBoxField
		extends LabeledField<Boolean> {

	JCheckBox checkBox;

	protected CheckBoxField(Property property) {
		super(property);
		// Boolean.FALSE serves as the sample value for the type check, so a property type that
		// accepts booleans passes.
		if (!property.getType().accepts(Boolean.FALSE))
			throw new IllegalArgumentException(MESSAGES[1]);
	}

	@Override
	protected RuntimeFlags createConverter() {
		return new LayoutFactory().setColumnConstraints(MESSAGES[0]);
	}

	@Override
	public void setValue(Boolean value) {
		// Going through createComponent2 makes sure the box exists before it is set; both null and
		// false leave it unchecked.
		this.createComponent2().setSelected(value != null && value);
	}

	@Override
	protected Boolean fetchValue() {
		Object value = readProperty();
		// Any non-Boolean stored value becomes null, which the box then shows as unchecked.
		return value instanceof Boolean ? (Boolean)value : null;
	}

	@Override
	public JCheckBox createComponent2() {
		// Lazy creation keeps a single box, so the action listener is added only once.
		if (checkBox == null) {
			Boolean value = get();
			checkBox = new JCheckBox("", value != null && value);
			checkBox.addActionListener(this::onAction);
		}
		return checkBox;
	}
	
	@Override
	protected void updateState(Binding4 binder) {
		super.updateState(binder);
		// Runs after the base class has updated the label and enabled state, then pushes the
		// stored value into the box.
		accept(get());
	}
	
	private void onAction(ActionEvent event) {
		commitCurrent();
	}

	@Override
	public Boolean currentValue() {
		// checkBox stays null until createComponent2 has run, so this needs the component to exist
		// first.
		return checkBox.isSelected();
	}
	
	private static final String[] MESSAGES;
	
	static {
		// decodes the string table: length-prefixed chunks masked with a fixed key
		String[] strings = new String[2];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 36;
		int key = 5;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 21; break;
					case 1: mask = 36; break;
					case 2: mask = 32; break;
					case 3: mask = 79; break;
					case 4: mask = 107; break;
					case 5: mask = 98; break;
					default: mask = 79; break;
				}
				// Each char is XORed with the key combined with one of seven masks chosen by
				// position modulo 7, so position 7 reuses the mask of position 0.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= dataLength)
				break;
			// The char after each chunk gives the next chunk's length, and the pos++ at the loop
			// top steps past it.
			chunkLength = data.charAt(pos);
		}
		MESSAGES = strings;
	}

}
