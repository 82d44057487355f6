/*
 * Builds text markup strings from prefix, suffix and inner marker strings that are restored into
 * labels when the class loads. It also turns AWT colours into formatted strings. The wrap helpers
 * read the public static markers at call time, so reassigning one changes all later output.
 */
package unnamed;

import java.awt.Color;

public class ColorMarkup {
	
	public static String prefix;
	public static String suffix;
	public static String innerPrefix;
	public static String innerSuffix;

	private static final String[] labels;

	static {
		// Ten slots, filled by two unpack calls back to back. The second call starts at the count
		// returned by the first.
		String[] strings = new String[10];
		int count = unpack("", 3, 66, strings, 0);
		unpack("", 8, 65, strings, count);
		labels = strings;
		prefix = labels[4];
		suffix = labels[6];
		innerPrefix = labels[8];
		innerSuffix = labels[1];
	}

	/**
	 * The whole inner-wrapped text is passed to format as one argument, and no closing suffix is
	 * added.
	 */
	public static String wrapFormatted(String format, String text) {
		return prefix + String.format(format, innerPrefix + text + innerSuffix);
	}

	public static String wrapText(String text) {

		// replaceAll treats labels[7] as a regular expression and labels[9] as a replacement
		// pattern.
		return prefix + text.replaceAll(labels[7], labels[9]) + suffix;

	}

	public static String normalizeText(String text) {
		// Adds prefix only, with no suffix, unlike wrapText.
		return prefix + text.replaceAll(labels[3], labels[2]);
	}

	public static String toHex(Color color) {
		int rgb = color.getRGB();
		// Drops the alpha byte. A half-transparent red gives getRGB 0x80FF0000, which the mask
		// turns into 0xFF0000.
		rgb &= 0xFFFFFF;
		return String.format(labels[0], rgb);
	}

	public static String toRgbString(Color color) {
		int encoded = color.getRGB();
		// Passes the full ARGB value, alpha included, so opaque colours give a negative int.
		return String.format(labels[5], encoded);
	}

	// Restores the encoded string constants of one pool; returns the new count.
	private static int unpack(String pool, int firstLength, int key, String[] out, int count) {
		int length = pool.length();
		int segmentLength = firstLength;
		int position = -1;
		while (true) {
			position++;
			out[count++] = decode(pool.substring(position, position + segmentLength), key);
			position += segmentLength;
			if (position >= length) {
				return count;
			}
			segmentLength = pool.charAt(position);
		}
	}

	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 103;
				break;
			case 1:
				mask = 91;
				break;
			case 2:
				mask = 101;
				break;
			case 3:
				mask = 123;
				break;
			case 4:
				mask = 84;
				break;
			case 5:
				mask = 77;
				break;
			default:
				mask = 22;
				break;
			}
			// Each character is XORed with key and a mask that repeats every seven positions, then
			// the result is interned.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
