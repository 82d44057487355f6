/*
 * Acts as a clickable link inside the about dialog. A click hands the stored URL and two localized
 * strings to AboutDialog.openBrowseUrl and then disposes the dialog. Entering and leaving switch
 * the dialog's cursor between the predefined hand and default cursors. The two strings come from a
 * static array built once when the class loads.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Opens the given URL through the dialog and closes it.
 * Shows hand cursor on hover.
 */
class LinkButtonMouseListener extends MouseAdapter {
	private static final String[] urlParts;
	// Decodes the packed link strings
	static {
		int p = 0;
		var array = new String[2];
		String data = "";
		int l = "".length();
		char k = 19;
		int i = -1;
		// The loop takes chunks of k characters, unmasks each char with a key chosen by position
		// modulo 7, and stores the interned result. It then reads the next chunk length from the
		// char that follows, and stops once i reaches l.
		while (true) {
			i++;
			char[] s = data.substring(i, i + k).toCharArray();
			int h = 0;
			do {
				s[h] = (char) (s[h] ^ (80 ^ switch (h % 7) {
				case 0 -> 98;
				case 1 -> 38;
				case 2 -> 95;
				case 3 -> 6;
				case 4 -> 64;
				case 5 -> 29;
				default -> 125;
				}));
			} while (++h < s.length);
			array[p++] = new String(s).intern();
			if ((i += k) >= l) {
				break;
			}
			k = data.charAt(i);
		}
		urlParts = array;
	}
	final AboutDialog dialog;
	private final String url;

	LinkButtonMouseListener(AboutDialog dialog, String url) {
		super();
		this.dialog = dialog;
		this.url = url;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		try {
			AboutDialog.openBrowseUrl(this.url, SwingLocalizedString.getMessage(urlParts[1]),
					SwingLocalizedString.getMessage(urlParts[0]));
			dialog.dispose();
		} catch (IOException | URISyntaxException ex) {
			Log.Logs.debug(Log.describe(ex));
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
