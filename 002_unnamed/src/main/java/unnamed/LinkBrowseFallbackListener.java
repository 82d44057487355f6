/*
 * Makes a component behave like a link inside SettingsDialog2. Hovering shows the hand cursor and
 * leaving restores the default one. A click opens the stored url through BugReportBrowser.openUrl,
 * passing two localized strings, and then disposes the dialog. If opening throws IOException or
 * URISyntaxException, the error is logged at debug level and the dialog stays open. The two
 * localization keys come from linkParts, filled once by the static initializer.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URISyntaxException;

class LinkBrowseFallbackListener extends MouseAdapter {
	private static final String[] linkParts;
	
	static {
		final String[] decoded = new String[2];
		int count = 0;
		final String data = "";
		final int dataLength = data.length();
		// Only the first part is 19 characters long; each later part's length is the code of the
		// character just before it.
		int partLength = 19;
		int offset = -1;
		while (true) {
			offset++;
			final char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			// each character is XOR-ed with a key cycling over seven values
			do {
				final int mask;
				switch (index % 7) {
				case 0: mask = 42; break;
				case 1: mask = 73; break;
				case 2: mask = 50; break;
				case 3: mask = 99; break;
				case 4: mask = 8; break;
				case 5: mask = 106; break;
				default: mask = 44; break;
				}
				// Each position uses 80 XOR the cycled mask as its key, so equal input characters
				// can map differently at different positions.
				chars[index] = (char) (chars[index] ^ (80 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += partLength;
			if (offset >= dataLength) {
				break;
			}
			partLength = data.charAt(offset);
		}
		linkParts = decoded;
	}
	
	final SettingsDialog2 dialog;
	
	private final String url;
	
	LinkBrowseFallbackListener(final SettingsDialog2 dialog, final String url) {
		this.dialog = dialog;
		this.url = url;
	}
	
	@Override
	public void mouseClicked(final MouseEvent e) {
		try {
			BugReportBrowser.openUrl(this.url, SwingLocalizedMessage.getLocalString(linkParts[0]), SwingLocalizedMessage.getLocalString(linkParts[1]));
			// Reached only when openUrl returns normally, so the dialog closes only after a
			// successful open.
			this.dialog.dispose();
		} catch (final IOException ex) {
			Log.logger.debug(Log.describe(ex));
		} catch (final URISyntaxException ex) {
			Log.logger.debug(Log.describe(ex));
		}
	}
	
	@Override
	public void mouseEntered(final MouseEvent e) {
		this.dialog.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	
	@Override
	public void mouseExited(final MouseEvent e) {
		this.dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
