/*
 * Opens a link in the desktop browser when the component is clicked. UrlBuilder builds the address
 * from two entries of a string table that the static initializer fills once. One entry is passed
 * directly, and the other is first resolved through the localized messages. IOException and
 * URISyntaxException are logged, not rethrown.
 */
package unnamed;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

class BrowseLinkAdapter extends MouseAdapter {

	@Override
	public void mouseClicked(MouseEvent e) {
		try {
			String url = UrlBuilder.build(strings[1], SwingLocalizedMessage.getLocalString(strings[0]), null);
			Desktop.getDesktop().browse(new URI(url));
		} catch (IOException | URISyntaxException ioEx) {
			Log.logger.error(Log.getStackTrace(ioEx));
		}
	}

	private static final String[] strings;
	
	// Decodes the string table
	static {
		String[] decoded = new String[2];
		int index = 0;
		String string = ""; //$NON-NLS-1$
		int chunkLength = 49;
		int first = -1;
		while(true) {
			// Each chunk is XORed character by character with a key chosen by its position mod 7
			// and combined with a constant. The character after a chunk gives the next chunk's
			// length.
			char[] value = string.substring(++first, first+chunkLength).toCharArray();
			for(int current = 0; current < value.length; current++) {
				int i;
				switch(current%7) {
				default:
					i=44;
					break;
				case 3:
					i=38;
					break;
				case 4:
					i=113;
					break;
				case 0:
					i=27;
					break;
				case 5:
					i=67;
					break;
				case 6:
					i=44;
					break;
				case 1:
					i=72;
					break;
				case 2:
					i=113;
					break;
				}
				value[current] = ((char) (value[current]^(i^18)));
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
