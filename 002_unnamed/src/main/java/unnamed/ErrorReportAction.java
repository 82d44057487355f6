/*
 * Action that writes the same fixed message to the error log each time it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ErrorReportAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Built once in the static initializer and interned, so every instance logs the same string.
	 */
	private static final String message;

	ErrorReportAction(String text) {
		super(text);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Log.errors.error(message);
	}

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// each character is XORed with the key and a seven-entry table
		do {
			int mask;
			// The mask depends only on the character's position modulo 7, so the pattern repeats
			// every seven characters.
			switch (index % 7) {
				case 0:
					mask = 3;
					break;
				case 1:
					mask = 2;
					break;
				case 2:
					mask = 125;
					break;
				case 3:
					mask = 81;
					break;
				case 4:
					mask = 45;
					break;
				case 5:
					mask = 59;
					break;
				default:
					mask = 61;
					break;
			}
			chars[index] = (char) (chars[index] ^ (73 ^ mask));
			index++;
		} while (index < chars.length);
		message = new String(chars).intern();
	}
}
