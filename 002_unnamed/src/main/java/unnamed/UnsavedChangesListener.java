/*
 * When the RenderSettingsPanel is hidden, checks whether its options value differs from
 * pendingOptions and whether ActionRegistry holds any actions. Only if both are true does it ask a
 * yes/no question, and it applies the registry's changes on yes. The dialog's title and message
 * come from messages, built once when the class loads.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.JOptionPane;

import app.layer.ActionRegistry;

/* package */ class UnsavedChangesListener extends ComponentAdapter {
	private static final String[] messages;
	
	static {
		final String[] decoded = new String[2];
		int count = 0;
		final String data = "";
		final int dataLength = data.length();
		// Sets the length of the first part; each further part's length is the code of the
		// character at the current offset, which offset++ then skips.
		int partLength = 18;
		int offset = -1;
		while (true) {
			offset++;
			final char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			// each character is XOR-ed with a key cycling over seven values
			do {
				final int mask;
				switch (index % 7) {
				case 0: mask = 38; break;
				case 1: mask = 113; break;
				case 2: mask = 26; break;
				case 3: mask = 5; break;
				case 4: mask = 94; break;
				case 5: mask = 74; break;
				default: mask = 62; break;
				}
				// The key at each position is 45 XOR the cycled mask.
				chars[index] = (char) (chars[index] ^ (45 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += partLength;
			if (offset >= dataLength) {
				break;
			}
			partLength = data.charAt(offset);
		}
		messages = decoded;
	}
	
	final RenderSettingsPanel owner;
	
	UnsavedChangesListener(final RenderSettingsPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void componentHidden(final ComponentEvent e) {
		final ActionRegistry registry = ActionRegistry.getInstance();
		final List actions = registry.getActions();
		// Both conditions are required, so a differing value with an empty action list asks
		// nothing and applies nothing.
		if((this.owner.options.getValue() != this.owner.pendingOptions.getValue()) && !CollectionUtil.isEmpty(actions))
		{
			// By showConfirmDialog's argument order, messages[1] is the message body and
			// messages[0] the title. Closing the dialog returns CLOSED_OPTION, which counts as no.
			if(JOptionPane.showConfirmDialog(this.owner, messages[1], messages[0], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				registry.applyChanges();
			}
		}
	}
}
