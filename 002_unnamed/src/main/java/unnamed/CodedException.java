/*
 * Unchecked exception that carries a PublishResult code with its message. getMessage puts a fixed
 * prefix, built once in the static block, before every message.
 */
package unnamed;

import annotations.Nullable2;

public class CodedException extends RuntimeException {

	private final PublishResult code;

	private static final String messagePrefix;

	static {
		messagePrefix = decode("", 122);
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			// Each char is XORed with the key combined with a mask that repeats every seven
			// positions.
			chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 60;
			case 1:
				return 1;
			case 2:
				return 51;
			case 3:
				return 29;
			case 4:
				return 29;
			case 5:
				return 68;
			default:
				return 88;
		}
	}

	public CodedException(String message, PublishResult code) {
		// This delegates with a null cause.
		this(message, code, null);
	}

	public CodedException(String message, PublishResult code, @Nullable2 Throwable cause) {
		super(message, cause);

		this.code = code;

	}

	public PublishResult getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		// The prefix is added on every call. A null message shows up as the text "null" because of
		// string concatenation.
		return messagePrefix + super.getMessage();
	}

}
