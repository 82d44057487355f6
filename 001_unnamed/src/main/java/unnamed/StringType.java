/*
 * String-typed property key wrapping a non-null name; name and getName return it, and toString
 * puts a label decoded once at class load in front of it.
 */
package unnamed;

import annotations.NonNull;

import java.util.Objects;

public class StringType implements PropertyKey {
	 String value;

	public StringType(@NonNull final String name) {
		// A null name fails here with NullPointerException, so value is never null afterwards.
		this.value = Objects.requireNonNull(name);
	}


	public String getName() {
		return name();
	}

	final private static String label = decode("");

	/* XOR-decodes the text with a key that cycles over seven values. */
	private static String decode(String text) {
		final char[] chars = text.toCharArray();
		int i = 0;
		do {
			final int mask;
			switch (i % 7) {
			case 0:
				mask = 106;
				break;
			case 1:
				mask = 75;
				break;
			case 2:
				mask = 72;
				break;
			case 3:
				mask = 43;
				break;
			case 4:
				mask = 54;
				break;
			case 5:
				mask = 48;
				break;
			default:
				mask = 37;
				break;
			}
			// Every char is XORed with 76 and the cycling mask, so applying the routine again
			// restores the text.
			chars[i] = (char) (chars[i] ^ (76 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	@Override
	public String toString() {
		// Builds a new string on each call from the fixed label followed by the name.
		return new StringBuilder(label).append(getName()).toString();
	}

	@Override
	public PropertyType getType() {
		return PropertyType.STRING;
	}

	@Override
	public String name() {
		return this.value;
	}

}
