/*
 * Puts two boolean settings, direction unit then magnitude, ahead of the inherited items; their
 * two labels are decoded once at class load from a packed, length-prefixed text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DirectionProperties extends ItemProvider {

	private static final String[] names;

	static {
		final String[] decoded = new String[2];
		unpack("", 34, decoded);
		names = decoded;
	}

	/* Splits the length-prefixed packed text and decodes each part into the array. */
	private static void unpack(String packed, int firstLength, String[] into) {
		int index = 0;
		int length = firstLength;
		// Starts at -1 because each pass first steps over one char, the length prefix of the part
		// that follows; with firstLength 34 the first part is chars 0 to 33, char 34 holds the
		// next length and that part starts at 35.
		int pos = -1;
		while (true) {
			pos++;
			into[index++] = decode(packed.substring(pos, pos + length));
			pos += length;
			if (pos >= packed.length()) {
				return;
			}
			// The char's code value is taken as the next part's length.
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
				mask = 44;
				break;
			case 1:
				mask = 28;
				break;
			case 2:
				mask = 124;
				break;
			case 3:
				mask = 27;
				break;
			case 4:
				mask = 65;
				break;
			case 5:
				mask = 121;
				break;
			default:
				mask = 103;
				break;
			}
			// XOR with the same value twice gives back the original, so this one routine serves
			// both to pack and to unpack.
			chars[i] = (char) (chars[i] ^ (76 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	@Override
	public List<ToolContext2> getItems(final Bindable t) {
		final MigLayoutConfig config =  SwingStyles.createDefaultSpec();
		final List<ToolContext2> list =  new ArrayList<ToolContext2>();
		final String[] items = names;
		// Index 1 labels the direction setting and index 0 the magnitude, so array order is not
		// display order.
		list.add(new BooleanSetting(new LocalizedString(items[1]), VectorComponent.DIRECTION_UNIT, t, config));
		list.add(new BooleanSetting(new LocalizedString(items[0]), VectorComponent.MAGNITUDE, t, config));
		list.addAll(super.getItems(t));
		return list;
	}
}
