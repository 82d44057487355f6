/*
 * Accepts a name when its lower-cased form ends with a fixed suffix, so case is ignored only on
 * the name side. The directory and the owner are not consulted.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Tests filenames for a given extension.
 * 
 */
class SuffixFilter implements FilenameFilter {

	SuffixFilter(DirectoryComboBox owner) {
		this.owner = owner;
	}
	@Override
	public boolean accept(File file, String fileName) {
		return fileName.toLowerCase().endsWith(suffix);
	}

	final DirectoryComboBox owner;

	private static final String suffix;
	static {
		// The suffix is decoded once by XORing each character with 54 and a key that cycles over
		// seven values by position.
		char[] array = "".toCharArray();
		int position = 0;
		// the first character is decoded before the length is checked
		do {
			int xorValue = switch (position % 7) {
			case 0 -> 26;
			case 1 -> 112;
			case 2 -> 103;
			case 3 -> 52;
			case 4 -> 51;
			case 5 -> 1;
			default -> 22;
			};
			array[position] = (char) (array[position] ^ (54 ^ xorValue));
			position++;
		} while (position < array.length);
		suffix = new String(array).intern();
	}
}
