/*
 * Manages placeholder text in the KeyEntryDialog's key field. On focus gain it clears the field
 * when the field holds the first label, then queues a SelectAllTask on the event thread. On focus
 * loss it writes the second label back into an empty field. Both labels are built once by the
 * static initializer when the class loads.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;

/* package */ class PlaceholderFocusListener extends FocusAdapter {
	final KeyEntryDialog owner;
	
	private static final String[] labels;
	
	static {
		// The array has exactly two slots, so the loop below can store at most two parts.
		final String[] decoded = new String[2];
		int count = 0;
		final String data = "";
		final int dataLength = data.length();
		// Gives the length of the first part only; each later part's length is read from the
		// character just before that part.
		int partLength = 29;
		int offset = -1;
		while (true) {
			offset++;
			final char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			// each character is XOR-ed with a key cycling over seven values
			do {
				final int mask;
				switch (index % 7) {
				case 0: mask = 68; break;
				case 1: mask = 67; break;
				case 2: mask = 56; break;
				case 3: mask = 65; break;
				case 4: mask = 97; break;
				case 5: mask = 6; break;
				default: mask = 21; break;
				}
				// The key at each position is 60 XOR the cycled mask, not the mask itself.
				chars[index] = (char) (chars[index] ^ (60 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += partLength;
			if (offset >= dataLength) {
				break;
			}
			// This length character is skipped by the offset++ at the top of the next pass.
			partLength = data.charAt(offset);
		}
		labels = decoded;
	}
	
	PlaceholderFocusListener(final KeyEntryDialog dialog) {
		this.owner = dialog;
	}
	
	@Override
	public void focusGained(final FocusEvent e) {
		final String text = this.owner.keyField.getText();
		if (text.equals(labels[0])) {
			this.owner.keyField.setText("");
		}
		// invokeLater runs the task only after this focus event has finished, so it sees the field
		// after any clearing above.
		SwingUtilities.invokeLater(new SelectAllTask(this));
	}
	
	@Override
	public void focusLost(final FocusEvent e) {
		final String text = this.owner.keyField.getText();
		if (text.equals("")) {
			this.owner.keyField.setText(labels[1]);
		}
	}
	
	/**
	 * Static accessor that returns the listener's owner dialog to code that holds only a listener
	 * reference.
	 */
	static KeyEntryDialog getOwner(final PlaceholderFocusListener listener) {
		return listener.owner;
	}
}
