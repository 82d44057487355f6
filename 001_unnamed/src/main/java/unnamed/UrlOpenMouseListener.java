/*
 * On any click, builds a query URL from the two strings prepared in the static block, one of them
 * first passed through SwingLocalizedString.getMessage, and opens it in the system browser via
 * Desktop. Failures to parse or open the URI are logged as errors and nothing else happens.
 */
package unnamed;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a link in the browser on click.
 */
class UrlOpenMouseListener extends MouseAdapter {
	private static final String[] urlParts;
	// Decodes the packed link strings
	static {
		int p = 0;
		var array = new String[2];
		String data = "";
		int l = "".length();
		char k = '1';
		int i = -1;
		// Each pass slices k characters from i, XORs every char with a key picked by its position
		// modulo 7, and stores the interned result. The char after the slice sets the next length.
		while (true) {
			i++;
			char[] s = data.substring(i, i + k).toCharArray();
			int h = 0;
			do {
				s[h] = (char) (s[h] ^ (72 ^ switch (h % 7) {
				case 0 -> 12;
				case 1 -> 85;
				case 2 -> 106;
				case 3 -> 44;
				case 4 -> 36;
				case 5 -> 113;
				default -> 52;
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

	@Override
	public void mouseClicked(MouseEvent e) {
		try {
			// urlParts[1] is used as it is, while urlParts[0] is localized first; null goes in as
			// the third argument.
			String q = QueryBuilder.buildQuery(urlParts[1], SwingLocalizedString.getMessage(urlParts[0]), null);
			Desktop.getDesktop().browse(
					new URI(q));
		} catch (IOException | URISyntaxException ex) {
			Log.Logs.error(Log.describe(ex));
		}
	}
}
