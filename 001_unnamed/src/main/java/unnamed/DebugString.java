/*
 * A PlainString that also writes its text to the debug log when it is built, placed between two
 * entries of a string table that the static block fills in when the class loads.
 */
package unnamed;

@Deprecated
public class DebugString extends PlainString {
	public DebugString(String s) {
		super(s);
		Logs.logger.debug(debugStrings[1] + s + debugStrings[0]);
	}

	private static final String[] debugStrings;
	static {
		// Decodes the string table from a run of length-prefixed chunks.
		String[] stringArray = new String[2];
		int index = 0;

		String encodedString = "";
		int length = "".length();
		int chunkLength = 29;
		int position = -1;
		while (true) {
			position++;
			char[] chars = encodedString.substring(position, position + chunkLength).toCharArray();
			for (int ii = 0; ii < chars.length; ii++) {
				int mask;
				switch (ii % 7) {
					case 0: mask = 87;
						break;
					case 1: mask = 23;
						break;
					case 2: mask = 31;
						break;
					case 3: mask = 44;
						break;
					case 4: mask = 17;
						break;
					case 5: mask = 67;
						break;
					default: mask = 62;
						break;
				}
				chars[ii] = (char) (chars[ii] ^ (93 ^ mask));
			}

			stringArray[index++] = new String(chars).intern();
			// After each chunk, the character at the new position is read as the next chunk's
			// length, and the increment at the top of the loop skips past that length character.
			if ((position += chunkLength) < length) {
				chunkLength = encodedString.charAt(position);
				continue;
			}
			break;
		}

		debugStrings = stringArray;
	}
}
