/*
 * Stores string key/value pairs in a TreeMap ordered case-insensitively, so keys that differ only
 * in letter case share one entry. The pairs can be written out as an XML element with one child
 * per pair, or as text joined with the separator literal. loadFromXml, parse, parseLines and load
 * read them back in. The static initializer fills the LITERALS table and SEPARATOR, which every
 * reading and writing method depends on.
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

public class PropertyMap {
	// Key-value properties with case-insensitive keys, readable from and writable to XML and plain text.
	
	protected final @NonNull Map<String,String> entries;

	public static final String SEPARATOR;
	
	public static final String EMPTY = "";
	
	public PropertyMap() {
		this.entries = new TreeMap(String.CASE_INSENSITIVE_ORDER);
	}
	
	/**
	 * The copy gets its own case-insensitive TreeMap, so adding or removing entries in either map
	 * later does not change the other.
	 */
	public PropertyMap(PropertyMap other) {
		this.entries = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		this.entries.putAll(other.entries);
	}

	public String put(String k, String v) { return (this.entries.put(k,v)); }
	
	public String remove(String k) { return (this.entries.remove(k)); }
	
	public void clear() { this.entries.clear(); }

	/**
	 * A null argument is ignored and leaves this map unchanged.
	 */
	public void putAll(@Nullable2 PropertyMap other) {
		if (other != null) { this.entries.putAll(other.entries); }
	}

	public @Nullable2 String get(String k) { return (this.entries.get(k)); }
	/**
	 * A null key returns EMPTY before any lookup, because the case-insensitive comparator cannot
	 * compare null.
	 */
	public @NonNull String getOrEmpty(@Nullable2 String k) { return k == null ? PropertyMap.EMPTY : this.entries.getOrDefault(k, PropertyMap.EMPTY); }
	
	public Set<Map.Entry<String,String>> entrySet() { return (this.entries.entrySet()); }
	
	public boolean isEmpty() { return (this.entries.isEmpty()); }
	
	public int size() { return (this.entries.size()); }
	
	/**
	 * The map is cleared first, so afterwards it holds only pairs read from inp.
	 * getElementsByTagName matches descendants at any depth. Only each element's first child node
	 * is read.
	 */
	public void loadFromXml(Element inp) {
		this.entries.clear();
		final NodeList nodes = inp.getElementsByTagName(LITERALS[4]);
		if (nodes == null || nodes.getLength() <= 0) { return; }
		for (int k=0; k < nodes.getLength(); k++) {
			Element elem = (Element)nodes.item(k);
			if (elem.getFirstChild() == null) { continue; } // TODO: support multi-line values ???
			String txt_val = elem.getFirstChild().getNodeValue();
			if (!txt_val.contains(LITERALS[5])) { continue; }
			// split treats LITERALS[3] as a regular expression, with a limit of 2 so that later
			// separators stay in the value. A line with nothing after the separator gets the value
			// "".
			String[] kv = txt_val.split(LITERALS[3], 2);
			String v = kv.length <= 1 || kv[1] == null ? "" : kv[1].trim();
			this.put(kv[0].trim(), v);
		}	
	}

	/**
	 * Returns null for an empty map, so callers must check the result before appending it. Values
	 * are written as they are, without the newline replacement that join applies.
	 */
	public Element toXml(Document dom_doc) {
		if (this.isEmpty()) { return (null); }
		Element e = dom_doc.createElement(LITERALS[0]);
		for (Map.Entry<String,String> entry : this.entrySet()) {
			String item_k = entry.getKey();
			String item_v = entry.getValue();
			
			Element xml_sub = dom_doc.createElement(LITERALS[6]);
			xml_sub.appendChild(dom_doc.createTextNode(item_k+LITERALS[3]+item_v));
			e.appendChild(xml_sub);
		}
		
		return e;
	}
	
	@Override
	public String toString() { return (this.join("\n")); }
	
	public String toPlainString() { return (this.join(LITERALS[2])); }
	
	/**
	 * An empty map yields LITERALS[8]. The separator goes before every entry except the first, and
	 * null values are written as "". Example with sep "\n" and entries a=1 and b="x\ny": the
	 * result is "a" + LITERALS[3] + "1", a newline, then "b" + LITERALS[3] + "x" + LITERALS[1] +
	 * "y", so every entry stays on a single line.
	 */
	public String join(String sep) {
		if (this.isEmpty()) { return (LITERALS[8]); }
		
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String,String>> entry_iter = this.entrySet().iterator();
		while (entry_iter.hasNext()) {
			Map.Entry<String,String> entry = entry_iter.next();
			String item_k = entry.getKey();
			String item_v = entry.getValue();
			if (item_v == null) { item_v = ""; }
			if (sb.length() != 0) { sb.append(sep); }
			
			// TODO: serialize any sub-structure
			sb.append(item_k+LITERALS[3]+ item_v.replace("\n", LITERALS[1]));
		}
		
		return (sb.toString());
	}

	/**
	 * Clears the map before parsing, whereas calling parseLines directly merges into the existing
	 * entries.
	 */
	public boolean parse(String txt) { this.entries.clear(); return ( this.parseLines(txt) ); }
	
	/**
	 * Returns false only when CollectionUtil.isEmpty reports the text as empty. Otherwise it
	 * returns true, even if no line contained the separator.
	 */
	public boolean parseLines(String txt) {
		if (CollectionUtil.isEmpty(txt)) { return (false); }
		String[] kv_lines = txt.split("\n"); //String.split(regex) RegEx may cause problems, so use String.indexOf
		
		for (int k=0; k < kv_lines.length; k++) {
			String line = kv_lines[k].trim();
			if (!line.contains(LITERALS[3])) { continue; }
			int idx = line.indexOf(LITERALS[3]);
			// The key is cut at the first separator without trimming, so whitespace just before
			// the separator stays in the key.
			String key = line.substring(0, idx);
			// A line that ends right at the separator gets "". The trimmed value then has
			// LITERALS[7] turned back into newlines.
			String val = (line.length() <= key.length() + LITERALS[3].length()) ? "" : line.substring(idx +LITERALS[3].length());
			this.entries.put(key, val.trim().replace(LITERALS[7], "\n"));
		}
		
		return (true);
	}

	/**
	 * Adds to the existing entries without clearing them, and does not close the reader.
	 */
	public void load(Reader br) throws IOException {
		// NOTE:  Maybe should use java.util.Properties class?
		String line = null;
		BufferedReader br_buf = new BufferedReader(br);
		while ((line = br_buf.readLine()) != null) {
			// split drops trailing empty strings, so a line that ends with the separator gives
			// fewer than two parts and is skipped. The remaining parts are joined back with the
			// separator so the value keeps any later separators. LITERALS[1] is turned back into
			// newlines, undoing what join does.
			String[] kv = line.split(LITERALS[3]);
			if (kv.length < 2) { continue; }
			this.put(kv[0].trim(), String.join(LITERALS[3], Arrays.copyOfRange(kv, 1, kv.length)).trim().replace(LITERALS[1], "\n") );
		}
	}

	/**
	 * Returns the map's live key view, so removing a key through it also removes the entry.
	 */
	public Set<String> keys() { return (this.entries.keySet()); }
	
	public void forEachEntry(BiConsumer<? super String, ? super String> consumer) {
		this.entries.forEach(consumer);
	}
	
	/**
	 * Holds the element names (0, 4, 6), the separator (3) and the replacement and empty-result
	 * strings used by toXml, join and the parsers.
	 */
	private static final String[] LITERALS;
	// Decodes the string table from its packed, XOR-masked form.
	static {
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = 11;
		int pos = -1;
		outer:
		while (true) {
			int key = 118;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] char_list = chunk.toCharArray();
				int base = 0;
				do {
					int mask;
					switch (base % 7) {
						case 0: mask = 19; break;
						case 1: mask = 124; break;
						case 2: mask = 112; break;
						case 3: mask = 78; break;
						case 4: mask = 121; break;
						case 5: mask = 78; break;
						default: mask = 21; break;
					}
					char_list[base] = (char) (char_list[base] ^ (key ^ mask));
					base++;
				} while (base < char_list.length);
				String value = new String(char_list).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							break;
						}
						// LITERALS and SEPARATOR are assigned only here, after the last chunk has
						// been stored, which keeps each final field assigned exactly once.
						LITERALS = decoded;
						SEPARATOR = LITERALS[3];
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							continue outer;
						}
						packed = "";
						packedLength = packed.length();
						chunkLength = 2;
						pos = -1;
						break;
				}
				key = 1;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
	}
}
