/*
 * Tracks whether the pointer is over a component. Entering sets the model's hovered flag and shows
 * a hand cursor. Leaving clears the flag and restores the cursor that the model's cursor registry
 * returns for a key built once when the class loads.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

//hover set flag and set hand cursor

class HoverFlagMouseListener extends MouseAdapter {
	final Listenable model;
	private static final String key;

	// decodes the encoded cursor key
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int xorKey;
			switch (index % 7) {
			case 0:
				xorKey = 14;
				break;
			case 1:
				xorKey = 121;
				break;
			case 2:
				xorKey = 79;
				break;
			case 3:
				xorKey = 40;
				break;
			case 4:
				xorKey = 88;
				break;
			case 5:
				xorKey = 104;
				break;
			default:
				xorKey = 49;
				break;
			}
			chars[index] = (char) (chars[index] ^ (77 ^ xorKey));
			index++;
		} while (index < chars.length);
		// Interning makes the key identical to any equal string constant, so registry lookups that
		// compare by identity or equality both match.
		key = new String(chars).intern();
	}

	HoverFlagMouseListener(Listenable model) {
		this.model = model;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		model.hovered = true;
		model.component.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		model.hovered = false;
		// Leaving restores the registry cursor for the static key, not the component's previous
		// cursor.
		model.component.setCursor(model.cursorRegistry.findCursor(key).getCursor());
	}
}
