package unnamed;

import annotations.CheckReturnValue;
import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

public class TextUtil {

	protected TextUtil() {
	}

	/**
	 * Splits a string around the first occurrence of a given delimiter. If the
	 * delimiter is not found, or is empty, then the entire text will be placed
	 * in the first element and the second element will be empty. If you
	 * specify that the delimiter should not be included, then remove it by
	 * setting skipDelimiter to true. The delimiter can be spaces, valid chars,
	 * or plain text.
	 * 
	 * This does not use a regular expression parser to split the text, which
	 * means you can pass in any text to split around with no worries about the
	 * delimiter being misinterpreted
	 * 
	 * @param text
	 *            the text to split - e.g. somedir/somefile.txt
	 * @param delimiter
	 *            the text to split the text around (e.g. ., or /, or %)
	 * @param skipDelimiter
	 *            if true, then do not include the delimiter in either split
	 * @return a 2 element string array split where the delimiter was found
	 */
	public static String[] splitAroundFirst(String text, String delimiter, boolean skipDelimiter) {
		String[] ret = new String[] { "", "" };
		if (CollectionUtil.isEmpty(text)) {
			return ret;
		}

		// we definitely have text
		ret[0] = text;
		if (CollectionUtil.isEmpty(delimiter)) {
			return ret;
		}

		// we have a valid delimiter
		int mark = text.indexOf(delimiter, 0);
		if (mark != -1) {
			// we found it, do the actual split
			ret[0] = text.substring(0, mark);
			ret[1] = text.substring(mark, text.length());

			if (skipDelimiter) {
				boolean canSkip = ((mark + delimiter.length()) < text.length());
				ret[1] = canSkip ? text.substring(mark + delimiter.length()) : "";
			}
		}

		return ret;
	}

	public static String[] splitAroundFirstIgnoreCase(String text, String delimiter, boolean skipDelimiter) {
		String[] ret = new String[] { "", "" };
		if (CollectionUtil.isEmpty(text)) {
			return ret;
		}

		// we definitely have text
		final String lowerCaseText = text.toLowerCase();
		ret[0] = text;
		if (CollectionUtil.isEmpty(delimiter)) {
			return ret;
		}

		// we have a valid delimiter
		int mark = lowerCaseText.indexOf(delimiter.toLowerCase(), 0);
		if (mark != -1) {
			// we found it, do the actual split
			ret[0] = text.substring(0, mark);
			ret[1] = text.substring(mark, text.length());

			if (skipDelimiter) {
				boolean canSkip = ((mark + delimiter.length()) < text.length());
				ret[1] = canSkip ? text.substring(mark + delimiter.length()) : "";
			}
		}

		return ret;
	}

	public static final String EMPTY = "";

	/**
	 * Returns a normalized version of the text that should represent text. It
	 * is smart enough to not add a second instance of the token if the text
	 * already contains it. So you could, for example, call it twice in a row on
	 * the same thing and it wouldn't matter: uses startsWith and endsWith
	 * 
	 * @param text
	 *            the string to normalize
	 * @return the text returned will have the token on both sides
	 */
	public static String normalizeText(String text) {
		if (CollectionUtil.isEmpty(text)) {
			return constants[5];
		}

		text = text.trim();
		if (!text.contains(" ")) {
			return text;
		}

		if (text.startsWith("") && text.endsWith("")) {
			return text;
		}

		if (text.contains("")) {
			text = text.replace(constants[9], "").replace("", constants[6]);
		}

		if (text.startsWith("") && text.endsWith("")) {
			return text;
		}

		return "" + text + "";
	}

	public static String wrapWithMarkers(String contents, boolean addMarkerSuffix) {
		String ret;
		String m = AppContext.prefix;

		StringBuilder s = new StringBuilder();
		s.append(constants[4]);
		s.append(m + constants[11]);
		if (addMarkerSuffix) {
			s.append(m + constants[1]);
		}
		s.append(contents);
		if (addMarkerSuffix) {
			s.append(constants[0]);
		}
		s.append(m + constants[2]);
		s.append(m + constants[8]);

		ret = s.toString();
		return ret;
	}

	/**
	 * Returns the base string if it is not contained in the given set.
	 * Otherwise any trailing number is stripped from the base string and
	 * numbered variants of it are tried, counting up from that trailing number
	 * (or from 1), until one is found that is not contained in the set.
	 *
	 * @param baseString
	 *            the preferred name; null or empty is treated as an empty string
	 * @param placesToLook
	 *            the names that are already taken
	 * @return a name that is not contained in placesToLook
	 */
	@CheckReturnValue
	public static String uniqueName(@Nullable2 String baseString, Set<String> placesToLook) {
		String actualBase = baseString;
		if (CollectionUtil.isEmpty(actualBase)) {
			actualBase = "";
		}

		AtomicInteger counter = new AtomicInteger(1);
		baseString = stripTrailingNumber(actualBase, counter);

		// Keep searching for the first non-taken number based on counter
		while (placesToLook.contains(actualBase)) {
			actualBase = String.format(constants[3], baseString, counter.getAndIncrement());
		}

		return actualBase;
	}

	/**
	 * Tests {@link String String} for a trailing sequence of digits, such as 'myString12', and returns
	 * the {@link String String} without those digits (in this case 'myString'). The digits themselves
	 * are stored in the given AtomicInteger (in this case 12). The overall intention is to use this
	 * information to generate unique versions of the {@link String String}. If there are no trailing
	 * numbers, then this returns the unedited string.
	 *
	 * @param inString
	 *            -- the starting String
	 * @param number
	 *            -- an AtomicInteger to hold the trailing number, may be null
	 * @return a new string with trailing numbers removed or the original string if none found
	 */
	@CheckReturnValue
	@Nullable2
	public static String stripTrailingNumber(@NonNull String inString, @Nullable2 AtomicInteger number) {
		if (inString == null) {
			return null;
		}

		// walk the string backwards to find the first non-digit
		int i = inString.length();
		while (i > 0 && Character.isDigit(inString.charAt(i - 1))) {
			i--;
		}

		// all trailing characters are numbers
		String rawNumber = inString.substring(i);

		// are there trailing numbers
		if (i == inString.length()) {
			// no trailing numbers
			return inString;
		}

		if (number != null) {
			number.set(new Integer(rawNumber));
		}

		return inString.substring(0, i);
	}

	/**
	 * Removes all leading occurrences of a character from a string of text
	 * 
	 * @param text
	 *            the text to strip
	 * @param stripMe
	 *            the character to remove
	 * @return the text without the leading characters
	 */
	public static String stripLeading(String text, char stripMe) {
		return StringUtils.stripStart(text, String.valueOf(stripMe));
	}

	/**
	 * Calls trim on all elements in the list
	 */
	public static List<String> trimAll(List<String> segments) {
		List<String> ret = new ArrayList<String>(segments.size());

		for (int i = 0; i < segments.size(); i++) {
			String seg = segments.get(i);
			ret.add(seg.trim());
		}
		return ret;
	}

	/**
	 * Returns the last segment split by the separator. For example, "com.foo.Foo" split
	 * around a "." results in "Foo"
	 */
	public static String lastSegment(@NonNull String text, @NonNull char around) {
		String[] parts = split(text, around);
		if (parts.length == 0) {
			return text;
		}
		return parts[parts.length - 1];
	}

	/**
	 * Returns the trimmed part of the text before the first delimiter
	 * 
	 * @param text
	 *            the text to split
	 * @param delimiter
	 *            the delimiter to get the first part up to.
	 * @return a split text if any
	 */
	public static String substringBefore(@NonNull String text, @NonNull String delimiter) {
		String ret = text;
		if (text.contains(delimiter)) {
			ret = text.split(delimiter)[0].trim();
		}
		return ret;
	}

	/**
	 * Splits text around a character. An empty value at the end will be
	 * removed.
	 * 
	 * @param text
	 *            the text to split
	 * @param seperator
	 *            the character to split around
	 * @return a string array of split parts
	 */
	public static String[] split(String text, final char seperator) {
		return splitWithLimit(text, seperator, 0);
	}

	/**
	 * Splits the text with limit around an arbitrary seperator
	 * 
	 * @param text
	 *            the text to split
	 * @param separator
	 *            the seperator to split around
	 * @param limit
	 *            if positive, the maximum number of parts, the last one holding
	 *            the remainder of the text; if negative, an empty last part is kept
	 * @return a string array of the split parts
	 */
	public static String[] splitWithLimit(String text, final char separator, int limit) {
		List<String> tokens = new ArrayList<String>();
		int lastTokenBegin = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == separator) {
				tokens.add(text.substring(lastTokenBegin, i));
				lastTokenBegin = i + 1;
				if (limit > 0 && (limit - 1) == tokens.size()) {
					break;
				}
			}
		}

		tokens.add(text.substring(lastTokenBegin));

		// Snip off the last element if it's empty, unless the limit is negative
		int start = tokens.size() - 1;
		if (limit >= 0 && !tokens.isEmpty()) {
			String lastElement = tokens.get(start);
			if (lastElement.isEmpty()) {
				tokens.remove(start);
			}
		}

		return tokens.toArray(new String[0]);
	}

	/**
	 * Takes the middle out of a text that is longer than the maxLength
	 * 
	 * @param text
	 *            the text to remove the middle from
	 * @param maxLength
	 *            the length above which the middle is removed
	 * @return the middle removed text
	 */
	public static String abbreviateMiddle(String text, int maxLength) {
		if (text == null) {
			return constants[7];
		}

		// If current size is > max size, cut out the middle
		int size = text.length();
		if (maxLength >= size) {
			return text;
		}

		int mid = Math.max(0, (maxLength / 2) - 2);
		return text.substring(0, mid) + constants[10] + text.substring(size - mid, size);
	}

	/**
	 * Calculates the length a string would take in bytes when encoded as UTF-8.
	 */
	public static int utf8Length(CharSequence seq) {
		int count = 0;
		for (int i = 0, len = seq.length(); i < len; i++) {
			char ch = seq.charAt(i);
			if (ch <= 0x7F) {
				count++;
			}
			else if (ch <= 0x7FF) {
				count += 2;
			}
			else if (Character.isHighSurrogate(ch)) {
				count += 4;
				++i;
			}
			else {
				count += 3;
			}
		}
		return count;
	}

	public static String indent(int indentLevel) {
		final int INDENT_SIZE = 2;
		return spaces(indentLevel, INDENT_SIZE);
	}

	public static String spaces(int indentLevel, int spacesPerLevel) {
		int spaces = spacesPerLevel * indentLevel;
		return indentLevel == 0 ? EMPTY : " ".repeat(spaces);
	}

	public static String newlineIndent(int indentLevel) {
		return indentLevel == 0 ? EMPTY : "\n" + spaces(indentLevel, 2);
	}

	/**
	 * Writes the contents of the string to the file
	 * 
	 * @param text
	 *            the text to write to the file
	 * @param target
	 *            the file to write to
	 * @return false if the file could not be opened, true otherwise
	 */
	public static boolean writeToFile(@NonNull String text, @NonNull File target) {
		try (PrintStream out = new PrintStream(new FileOutputStream(target));) {
			out.print(text);
			return true;
		}
		catch (FileNotFoundException e) {
			Log.logger.error(Log.toMessage(e));
			return false;
		}
	}

	private static String[] strings;

	public static void setStrings(String[] newStrings) {
		strings = newStrings;
	}

	public static String[] getStrings() {
		return strings;
	}

	static {
		String[] decoded = new String[12];
		int stringIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		setStrings(null);

		int segmentLength = 9;
		int position = -1;
		int key = 'm';
		boolean lastBlock = false;

		// Decrypt constant strings
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();

			// Decrypt string character-by-character
			int k = 0;
			do {
				// Compute XOR mask
				int mask;
				switch (k % 7) {
					case 0:
						mask = 42;
						break;
					case 1:
						mask = 19;
						break;
					case 2:
						mask = 20;
						break;
					case 3:
						mask = 71;
						break;
					case 4:
						mask = 39;
						break;
					case 5:
						mask = 39;
						break;
					default:
						mask = 9;
						break;
				}

				// Apply mask to character
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			}
			while (k < chars.length);

			strings = null;
			decoded[stringIndex++] = new String(chars).intern();

			// The character after each segment holds the length of the next one
			position += segmentLength;
			if (position < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}

			// Continue with the second encoded block
			encoded = "";
			encodedLength = "".length();
			segmentLength = 3;
			position = -1;
			key = 61;
			lastBlock = true;
		}

		constants = decoded;
	}

	private static final String[] constants;

	/** True for null and for the empty text. */
	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
