/*
 * Builds one editable item that fires the photo viewer action through a button, then adds the
 * inherited items. The button text comes from two strings decoded once at class load from a
 * packed, length-prefixed text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

public class PhotoViewerProperties extends ItemProvider {

	public PhotoViewerProperties() {
	}

	private static final String[] names;

	static {
		final String[] decoded = new String[2];
		unpack("", 3, decoded);
		names = decoded;
	}

	/* Splits the length-prefixed packed text and decodes each part into the array. */
	private static void unpack(String packed, int firstLength, String[] into) {
		int index = 0;
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			// With firstLength 3 the first part is chars 0 to 2; pos then reaches 3, whose char
			// gives the next length, and the next part starts at 4.
			into[index++] = decode(packed.substring(pos, pos + length));
			pos += length;
			if (pos >= packed.length()) {
				return;
			}
			// A part ending at the text's end stops the loop before this read.
			length = packed.charAt(pos);
		}
	}

	/* XOR-decodes the text with a key that cycles over seven values. */
	private static String decode(String text) {
		final char[] chars = text.toCharArray();
		int i = 0;
		do {
			final int mask;
			switch (i % 7) {
			case 0:
				mask = 120;
				break;
			case 1:
				mask = 39;
				break;
			case 2:
				mask = 43;
				break;
			case 3:
				mask = 75;
				break;
			case 4:
				mask = 115;
				break;
			case 5:
				mask = 25;
				break;
			default:
				mask = 87;
				break;
			}
			// The same XOR applied again restores the text, so packing and unpacking share this
			// routine.
			chars[i] = (char) (chars[i] ^ (33 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	@Override
	public List<ToolContext2> getItems(Bindable t ) {
		final String[] items = names;
		// The localized text takes index 1 then index 0, and the button is created enabled as a
		// JButton.
		final ButtonFactory config = new ButtonFactory(new LocalizedString(items[1], items[0]), LocalizedString.empty, (String)null, 0, AccessLevel.ENABLED, true, JButton.class);
		final List<ToolContext2> list =  new ArrayList<ToolContext2>();
		list.add(new EditableItem(LocalizedString.empty, ToolAction.SHOW_PHOTO_VIEWER, t, config, (ConfigBase) null));
		list.addAll(super.getItems(t));
		return list;
	}
}
