/*
 * Keeps string settings in a TreeMap ordered ignoring case, and converts them to and from line
 * text, readers and XML elements. Text forms write one key, separator and value per entry, and
 * replace newlines inside values with a marker so that each entry stays on one line. The
 * separator, the XML tag names and the markers come from a string table built in the static block.
 * Methods that use them depend on that block having run.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Maintains a keyed collection of strings, 
 * offering common utility features.
 *
 */
public class SettingsMap {

	public static final String separator;
	public static final String EMPTY = "";

	@NonNull
	protected final Map<String, String> entries;

	private static final String[] STRINGS;

	public SettingsMap() {
		this.entries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	}

	public SettingsMap(SettingsMap map) {
		this.entries = new TreeMap<>(map.entries);
	}

	public String put(String key, String value) {
		return this.entries.put(key, value);
	}

	public String remove(String key) {
		return this.entries.remove(key);
	}

	public void clear() {
		this.entries.clear();
	}

	public void putAll(@Nullable2 SettingsMap other) {
		if (other != null)
			this.entries.putAll(other.entries);
	}

	@Nullable2
	public String get(String key) {
		return this.entries.get(key);
	}

	@NonNull
	public String getOrEmpty(@Nullable2 String key) {
		if (key == null)
			return EMPTY;

		// Returns EMPTY for a null key and for a missing key, so callers never get null. With the
		// no-argument constructor, "Size" finds "size".
		return this.entries.getOrDefault(key, EMPTY);
	}

	public Set<Map.Entry<String, String>> entrySet() {
		return this.entries.entrySet();
	}

	public boolean isEmpty() {
		return this.entries.isEmpty();
	}

	public int size() {
		return this.entries.size();
	}

	public void loadXml(Element parent) {

		// Clears existing entries first, so loading replaces rather than merges.
		this.entries.clear();

		NodeList list = parent.getElementsByTagName(STRINGS[5]);

		if (list == null || list.getLength() <= 0)
			return;

		for (int i = 0; i < list.getLength(); i++) {
			Element node = (Element) list.item(i);

			if (node.getFirstChild() != null) {
				String line = node.getFirstChild().getNodeValue();

				// Only the first separator splits, so a value may itself contain the separator;
				// elements without text or without the separator are skipped.
				if (line.contains(separator)) {
					String[] temp = line.split(separator, 2);
					String val = "";

					if (temp.length > 1 && temp[1] != null)
						val = temp[1].trim();

					this.put(temp[0].trim(), val);
				}
			}
		}
	}

	public Element toXml(Document owner) {

		// Returns null rather than an empty element when there are no entries, so callers must
		// check before appending.
		if (this.isEmpty())
			return null;

		Element entity = owner.createElement(STRINGS[6]);

		for (Iterator<Map.Entry<String, String>> i = this.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, String> entry = i.next();

			String a = entry.getKey();
			String b = entry.getValue();

			Element e = owner.createElement(STRINGS[1]);
			e.appendChild(owner.createTextNode(a + STRINGS[2] + b));

			entity.appendChild(e);
		}

		return entity;
	}

	@Override
	public String toString() {
		return this.join("\n");
	}

	public String toJoinedString() {
		return this.join(STRINGS[8]);
	}

	public String join(String delim) {

		// An empty map yields the table string STRINGS[4] rather than an empty string.
		if (this.isEmpty())
			return STRINGS[4];

		StringBuilder sb = new StringBuilder();

		for (Iterator<Map.Entry<String, String>> i = this.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, String> entry = i.next();

			String a = entry.getKey();
			String b = entry.getValue() == null ? EMPTY : entry.getValue();

			if (sb.length() != 0)
				sb.append(delim);

			// Values are written with newlines turned into STRINGS[0]; loadStream turns that
			// marker back into newlines.
			sb.append(a + separator + b.replace("\n", STRINGS[0]));
		}

		return sb.toString();
	}

	/**
	 * Parses the text and loads in the keyvalue pairs, 
	 * existing map contents will be reset.
	 */
	public boolean parseFrom(String text) {
		// Clearing first makes this a replace, while parseText alone merges into existing entries.
		this.entries.clear();
		return this.parseText(text);
	}

	/**
	 * Parses the text and loads in the keyvalue pairs. Values will be overwritten.
	 */
	public boolean parseText(String text) {

		// Returns false only for text that CollectionUtil.isEmpty rejects; otherwise it returns
		// true even if no line held the separator.
		if (CollectionUtil.isEmpty(text))
			return false;

		String[] rules = text.split("\n");

		for (int i = 0; i < rules.length; i++) {
			String rule = rules[i].trim();

			if (rule.contains(separator)) {
				int k = rule.indexOf(separator);
				String key = rule.substring(0, k);
				// Splits at the first separator, and the key is not trimmed beyond the line trim.
				// With separator S, "aSb" gives key a and value b, while "aS" gives EMPTY.
				String value = rule.length() > key.length() + separator.length() ? rule.substring(k + separator.length())
						: EMPTY;
				this.entries.put(key, value.trim().replace(STRINGS[3], "\n"));
			}
		}

		return true;
	}

	public void loadStream(Reader reader) throws IOException {

		BufferedReader breader = new BufferedReader(reader);
		String line = null;

		while ((line = breader.readLine()) != null) {

			// split breaks on every separator, so the pieces after the first are rejoined to
			// rebuild a value containing it. Trailing empty pieces are dropped, so "kS" yields one
			// part and is skipped.
			String[] rule = line.split(separator);

			if (rule.length >= 2)
				this.put(rule[0].trim(),
				         String.join(separator, Arrays.copyOfRange(rule, 1, rule.length)).trim().replace(STRINGS[0], "\n"));
		}
	}

	public Set<String> keySet() {
		return this.entries.keySet();
	}

	public void forEach(BiConsumer<? super String, ? super String> consumer) {
		this.entries.forEach(consumer);
	}

	static {
		// Builds the nine-entry table in two passes over separate data with different keys. Each
		// character is XORed with the pass key combined with a seven-step mask, and the character
		// after a chunk gives the next chunk's length.
		String[] decoded = new String[9];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 2;
		int pos = -1;
		int key = 59;
		boolean secondPart = false;

		while (true) {
			char[] chars = data.substring(++pos, pos + chunkLength).toCharArray();

			// each chunk is xor-decoded with a rotating mask
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 112;
					break;
				case 1:
					mask = 15;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 103;
					break;
				case 4:
					mask = 75;
					break;
				case 5:
					mask = 62;
					break;
				default:
					mask = 33;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			} while (++j < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}

			if (secondPart)
				break;

			data = "";
			dataLength = data.length();
			chunkLength = 2;
			pos = -1;
			key = 25;
			secondPart = true;
		}

		STRINGS = decoded;
		// separator is set from the table, so it exists only once this block finishes.
		separator = STRINGS[7];
	}

	/** The entries, in the map's order. */
	public Set<Map.Entry<String, String>> entries() {
		// Delegates to entrySet, so this is the backing map's live view in its ordering.
		return entrySet();
	}

	/** The keys, in the map's order. */
	public Set<String> keys() {
		return keySet();
	}
}
