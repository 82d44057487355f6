/*
 * When the export options panel is hidden, checks whether its pending settings differ from the
 * current ones and whether the application holds items. If both hold, it asks the user whether to
 * save and saves the application state on yes. The two dialog strings are unpacked once when the
 * class loads.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;

import app.effect.AppState;

class ExportOptionsHiddenListener extends ComponentAdapter {
	final ExportOptionsPanel owner;
	
	ExportOptionsHiddenListener(ExportOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		AppState appState = AppState.getInstance();
		List items = appState.getItems();
		
		// The snapshots are compared by reference, so any distinct snapshot object counts as a
		// change.
		if (owner.pendingSettings.getSnapshot() != owner.settings.getSnapshot() && !CollectionUtil.isEmpty((Collection) items)) {
			// messages[1] is the prompt and messages[0] the title. Any answer other than yes,
			// including closing the dialog, skips saving.
			int option = JOptionPane.showConfirmDialog(owner, messages[1], messages[0], JOptionPane.YES_NO_OPTION);
			
			if (option == JOptionPane.YES_OPTION)
				appState.save();
		}
	}

	/**
	 * Holds the dialog title at index 0 and the prompt at index 1, filled by the static block
	 * below.
	 */
	static final private String[] messages;
	
	static {
		String[] decodeStrings = new String[2];
		int pos = 0;
		String encode = "";
		int length = '\u0012';
		int k = -1;

		// length-prefixed strings, each character masked with the key and a rotating table
		while (true) {
			k++;
			char[] chars = encode.substring(k, k + length).toCharArray();
			int iterator = 0;
			do {
				// The mask is 123 XORed with the table value for the character's position modulo
				// 7, so it repeats every seven characters.
				chars[iterator] = (char) (chars[iterator] ^ (123 ^ keyMask(iterator % 7)));
				iterator++;
			} while (iterator < chars.length);
			
			decodeStrings[pos++] = new String(chars).intern();
			
			// After a segment, k sits on the character that holds the next segment's length; the
			// k++ at the top of the loop skips it.
			k += length;
			if (k >= encode.length())
				break;
			length = encode.charAt(k);
		}
		messages = decodeStrings;
	}

	private static int keyMask(int i) {
		switch (i) {
			
			case 0:
				return 65;
			case 1:
				return 7;
			case 2:
				return 55;
			case 3:
				return 120;
			case 4:
				return 108;
			case 5:
				return 116;
			default:
				return 35;
		}
	}

}
