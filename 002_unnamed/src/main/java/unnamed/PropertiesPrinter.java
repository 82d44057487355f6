/*
 * Reads a properties file from a decoded path and prints each entry as its key, its value and a
 * blank line. It then writes all entries to a second decoded path, with a header made of a decoded
 * prefix and the current date. The counters fetched first only decide whether the loop's first
 * pass checks for a next entry.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class PropertiesPrinter {

	private static final String[] STRINGS;

	static {
		// Three decoded texts: the input path, the output path and the header prefix.
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int start = 0;
		int segmentLength = 16;
		// segments after the first are prefixed by their length
		while (true) {
			decoded[count++] = decode(packed.substring(start, start + segmentLength));
			start += segmentLength;
			if (start >= packed.length()) {
				break;
			}
			segmentLength = packed.charAt(start);
			start++;
		}
		STRINGS = decoded;
	}

	/**
	 * Each char is XORed with a fixed key combined with one of seven masks chosen by position
	 * modulo 7; the result is interned.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 39;
					break;
				case 1:
					mask = 100;
					break;
				case 2:
					mask = 80;
					break;
				case 3:
					mask = 70;
					break;
				case 4:
					mask = 76;
					break;
				case 5:
					mask = 56;
					break;
				default:
					mask = 94;
					break;
			}
			chars[index] = (char) (chars[index] ^ (32 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public static void main(String[] args) throws Exception {
		Counter2[] cards = EntryRegistry.getCounters();

		Properties input = new Properties();
		// Properties is a hash table, so the loop below sees entries in hash order, not in the
		// file's order.
		input.load(new FileInputStream(STRINGS[0]));

		Iterator<Map.Entry<Object, Object>> iterator = input.entrySet().iterator();
		// without counters the first entry is read before any check
		boolean checkNext = cards != null;
		while (!checkNext || iterator.hasNext()) {
			Map.Entry<Object, Object> entry = iterator.next();
			System.out.println(entry.getKey());
			// The cast holds because load stores only String values.
			String value = (String) entry.getValue();
			System.out.println(value);
			System.out.println();
			checkNext = true;
		}
		// store writes the header comment, then a date comment line, then every entry, escaping
		// characters as needed.
		input.store(new FileOutputStream(STRINGS[1]), STRINGS[2] + new Date());
	}

}
