/*
 * Builds query and parameter strings from format templates held in a table built once in the
 * static block. Each public method picks a template, adds its inputs, and fills it with
 * String.format, while urlEncode prepares the values.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryBuilder {

	private static final String[] lookupStrings;

	static {
		// Each chunk of data is read at pos with length chunkLength, and every character is XORed
		// with key ^ mask. The mask is chosen by the character's index modulo 7, and each result
		// is stored in order.
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int chunkLength = 5;
		int key = 22;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 57;
						break;
					case 1:
						mask = 119;
						break;
					case 2:
						mask = 24;
						break;
					case 3:
						mask = 114;
						break;
					case 4:
						mask = 94;
						break;
					case 5:
						mask = 29;
						break;
					default:
						mask = 74;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < data.length()) {
				// The character after a chunk gives the length of the next chunk, so lengths and
				// contents alternate in data.
				chunkLength = data.charAt(pos);
			} else if (lastPart) {
				break;
			} else {
				// the second block uses its own key
				lastPart = true;
				data = "";
				chunkLength = 8;
				key = 16;
				pos = -1;
			}
		}
		lookupStrings = decoded;
	}

	public static String formatPrefixed(String query, int number) {
		// The number is added to the end of the template, so number 3 yields template[3] followed
		// by "3", and query fills its specifiers.
		return String.format(new StringBuilder(lookupStrings[3]).append(number).append("").toString(), query);
	}

	public static String formatSuffixed(String value, int number) {
		return String.format(new StringBuilder(lookupStrings[6]).append(number).append("").toString(), value);
	}

	/**
	 * Builds a parameter string from {@code mongo} and the URL-encoded
	 * {@code max} and {@code skip} values.
	 *
	 * @return the formatted string, or an empty string if {@code mongo} is
	 *         empty or encoding fails
	 */
	public static String buildQuery(String mongo, String max, String skip) {
		String queryString = "";
		try {
			// With a null or empty mongo the optional parts are skipped and the empty string is
			// returned.
			if ((mongo != null && (!mongo.isEmpty()))) {
				String url = lookupStrings[2];
				if (max != null && !max.isEmpty())
					url += lookupStrings[1];
				if (skip != null && !skip.isEmpty())
					url += lookupStrings[5];
				// String.format ignores extra arguments, so encoded max and skip values are used
				// only when their template parts were added.
				queryString = String.format(url, mongo, urlEncode(max), urlEncode(skip));
			}
		} catch (UnsupportedEncodingException e) {
			// The failure is logged, and queryString keeps its empty initial value.
			Log.logger.error(Log.format(e));
		}
		return queryString;
	}

	private static String urlEncode(String data) throws UnsupportedEncodingException {
		// Null and empty values become an empty string without calling URLEncoder.
		if (data == null || data.isEmpty())
			return "";
		return URLEncoder.encode(data, lookupStrings[0]).replace("", lookupStrings[4]);
	}
}
