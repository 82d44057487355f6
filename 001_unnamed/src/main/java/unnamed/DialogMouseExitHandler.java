/*
 * Hides and disposes the dialog when the mouse leaves it, unless its owner is pinned and a string
 * table is available, and logs a debug message for each branch. The messages come from a static
 * table filled once at class load.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogMouseExitHandler extends MouseAdapter {
	final DialogWindow dialog;

	DialogMouseExitHandler(DialogWindow parentDialog) {
		dialog = parentDialog;
	}

	@Override
	public void mouseExited(MouseEvent e) {
		String[] stringTable = StringTableHolder.getStringTable();
		// A pinned owner keeps the dialog open only when the string table is non-null; with a null
		// table it falls through and closes like an unpinned one.
		if (DialogWindow.isPinned(dialog.owner)) {
			Log.logger.debug(messages[1]);
			if (stringTable != null) {
				return;
			}
		}
		Log.logger.debug(messages[0]);
		dialog.setVisible(false);
		dialog.dispose();
	}
	private static final String[] messages;
	// Decodes the packed message table, one segment per entry.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char segmentLength = '\u0012';
		int position = -1;
		outer: while (true) {
			position++;
			// Each segment starts one past the current position and is segmentLength chars long,
			// and the char that follows it gives the next segment's length.
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int charCount = chars.length;
			int index = 0;
			int key = 33;
			boolean checkDone = charCount > 1;
			while (true) {
				if (!checkDone) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 74;
							break;
						case 1:
							mask = 99;
							break;
						case 2:
							mask = 61;
							break;
						case 3:
							mask = 112;
							break;
						case 4:
							mask = 34;
							break;
						case 5:
							mask = 21;
							break;
						default:
							mask = 94;
							break;
					}
					// Each char is XORed with key XOR a mask chosen by index mod 7, so the masks
					// repeat every seven chars.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
					checkDone = true;
					continue;
				}
				if (charCount <= index) {
					decoded[count++] = new String(chars).intern();
					if ((position += segmentLength) < packedLength) {
						segmentLength = packed.charAt(position);
						break;
					}
					// The array is published only once the last segment has been read.
					messages = decoded;
					break outer;
				}
				checkDone = false;
			}
		}
	}
}
