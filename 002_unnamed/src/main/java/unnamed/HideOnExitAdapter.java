/*
 * When the pointer leaves, logs a message, then hides and disposes the dialog. If the dialog's
 * target is marked to stay visible, a first message is logged, and the dialog is kept only while a
 * current color-picker style exists. Otherwise control falls through to hiding. Both messages come
 * from a string table that the static initializer fills once.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/* Hide dialog when mouse exits it */
class HideOnExitAdapter extends MouseAdapter {
	final HideableDialog dialog;
	private static final String[] strings;

	HideOnExitAdapter(HideableDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseExited(MouseEvent e) {
		String prefix = ColorPickerPanel.getCurrentStyle();
		if(HideableDialog.staysVisible(dialog.target)) {
			Log.logger.debug(strings[0]);
			if(prefix!=null) {
				return;
			}
		}

		Log.logger.debug(strings[1]);
		dialog.setVisible(false);
		dialog.dispose();
	}
	
	// Decodes the string table
	static {
		String[] decoded = new String[2];
		int index = 0;
		String string = ""; //$NON-NLS-1$
		int chunkLength = 24;
		int first = -1;
		while(true) {
			char[] value = string.substring(++first, first+chunkLength).toCharArray();
			for(int current = 0; current < value.length; current++) {
				int i;
				switch(current%7) {
				case 5:
					i=126;
					break;
				case 0:
					i=15;
					break;
				case 2:
					i=71;
					break;
				case 3:
					i=113;
					break;
				case 4:
					i=88;
					break;
				case 1:
					i=27;
					break;
				default:
					i=125;
					break;
				}
				// Each character is XORed with a key picked by its position mod 7, combined with a
				// fixed constant. The character after each chunk gives the next chunk's length.
				value[current] = ((char) (value[current]^(i^88)));
			}
			decoded[index++] = new String(value).intern();
			if((first += chunkLength) >= string.length()) {
				break;
			}
			chunkLength = string.charAt(first);
		}
		
		strings = decoded;
	}
}
