/*
 * Holds program-wide settings in static fields and fills them from a source ConfigMap. load stores
 * the given map as source and walks a fixed list of keys. For each key it finds, it copies or
 * parses a value into the shared settings map, or sets a static field such as tokens, fontScale or
 * a threshold. The getters before the table section read back from settings and fall back to null,
 * true or DEFAULT_PORT while settings is still null. The per-table getters skip settings and read
 * "<table>.<property>" keys straight from source, so they follow whichever map load received last.
 * Every other map key comes from a string table that is filled once at class load.
 */
package unnamed;

import java.util.ArrayList;

// Static settings read from a configuration map
public class AppConfig2 {

	// --- Constants ---
	public static final int MODE_NONE = 0;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	public static final int MODE_FOUR = 4;
	/**
	 * Returned by getPort while settings is null or lacks the port key.
	 */
	public static final int DEFAULT_PORT = 18;

	// --- Global tuning knobs ---
	public static float fontScale = (float) 0.005;
	/**
	 * These four defaults stay until load finds the matching key, whose value must then be a
	 * Double or the cast throws ClassCastException.
	 */
	public static double thresholdA = 0.01d;
	public static double thresholdB = 0.5d;
	public static double thresholdC = 0.2d;
	public static double thresholdD = 0.5d;
	/**
	 * Lookup keys for load and the getters, indexed by fixed positions; the static block fills all
	 * 37 slots once.
	 */
	private static final String[] strings;

	// --- Flags & runtime state ---
	public static boolean active = true;
	/**
	 * Set by load to the single characters of one entry; null until then.
	 */
	public static String[] tokens;
	/**
	 * Created lazily by the first load block that needs it and never reset, so repeated load calls
	 * add to or overwrite entries in the same map.
	 */
	public static ConfigMap settings;
	/**
	 * Starts as an empty map so the table getters return their defaults before load runs; load
	 * replaces it with the caller's map.
	 */
	public static ConfigMap source = new ConfigMap();

	static {
		// Rebuilds the key table: each chunk of the encoded text is XOR-ed character by character
		// with key ^ mask, where mask cycles through seven values by position, so position 8 uses
		// the same mask as position 1.
		String[] decoded = new String[37];
		int count = 0;
		// Two encoded blocks of length-prefixed chunks, each block XOR-ed with its own key
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 12;
		int offset = -1;
		int key = 77;
		boolean lastBlock = false;
		while (true) {
			// The increment steps past the length character that comes before each later chunk;
			// the first block starts at -1 because its first length is the initial chunkLength
			// rather than a stored character.
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 52;
					break;
				case 2:
					mask = 42;
					break;
				case 3:
					mask = 116;
					break;
				case 4:
					mask = 114;
					break;
				case 5:
					mask = 29;
					break;
				default:
					mask = 5;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			// After a chunk, the character at the new offset gives the length of the next chunk;
			// when the block runs out, the second block is loaded once with its own key and
			// starting length, and the loop ends after it.
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 9;
			offset = -1;
			key = 52;
			lastBlock = true;
		}
		strings = decoded;
	}

	/**
	 * The blocks run in a fixed order, and each runs only when source holds its gating key, so
	 * absent keys leave earlier values untouched.
	 */
	public static void load(ConfigMap data) {
		AppConfig2.source = data;

		if (AppConfig2.source.containsKey(strings[6])) {
			if (settings == null) {
				settings = new ConfigMap();
			}
			ConfigMap config = settings;
			// split("") breaks the string into single characters, so "abc" becomes ["a","b","c"];
			// a null value makes split throw NullPointerException.
			String[] keyList = ((String) data.get((Object) strings[15])).split("");
			config.put(strings[12], keyList);
		}

		if (AppConfig2.source.containsKey(strings[27])) {
			if (settings == null) {
				settings = new ConfigMap();
			}
			// parse2 works on the existing settings map itself rather than storing one entry under
			// a key.
			settings.parse2((String) data.get((Object) strings[7]));
		}

		if (AppConfig2.source.containsKey(strings[20])) {
			if (settings == null) {
				settings = new ConfigMap();
			}
			String raw = (String) data.get((Object) strings[25]);
			// A null value skips this block without adding an entry.
			if (raw != null) {
				ArrayList assignments = ConfigParser.parseNested(raw);
				settings.put(strings[23], assignments);
			}
		}

		if (AppConfig2.source.containsKey(strings[33])) {
			// The tree is parsed before settings is created, so if parsing throws, settings is
			// left as it was.
			ConfigMap root = ConfigParser.parseTree((String) data.get((Object) strings[1]));
			if (settings == null) {
				settings = new ConfigMap();
			}
			settings.put(strings[4], root);
		}

		if (AppConfig2.source.containsKey(strings[31])) {
			if (settings == null) {
				settings = new ConfigMap();
			}
			settings.put((Object) strings[24], (Object) (String) data.get((Object) strings[34]));
		}

		if (AppConfig2.source.containsKey(strings[5])) {
			// Replaces tokens outright, with the same one-character split as above.
			tokens = ((String) data.get((Object) strings[9])).split("");
		}

		if (AppConfig2.source.containsKey(strings[32])) {
			// The stored value must be a Double; floatValue narrows it for the float field.
			fontScale = ((Double) data.get((Object) strings[17])).floatValue();
		}
		if (AppConfig2.source.containsKey(strings[36])) {
			thresholdA = (Double) data.get((Object) strings[11]);
		}
		if (AppConfig2.source.containsKey(strings[3])) {
			thresholdB = (Double) data.get((Object) strings[13]);
		}
		if (AppConfig2.source.containsKey(strings[18])) {
			thresholdC = (Double) data.get((Object) strings[22]);
		}
		if (AppConfig2.source.containsKey(strings[14])) {
			thresholdD = (Double) data.get((Object) strings[2]);
		}
		// Unlike the blocks above, this one always runs, so a map without the key resets active to
		// true.
		AppConfig2.active = data.getBoolean(strings[0], true);
	}

	/**
	 * Returns whatever load stored under this key, or null before any settings exist or when the
	 * key was never stored.
	 */
	public static String[] getNames() {
		if (settings == null) return null;
		return (String[]) settings.get((Object) strings[35]);
	}

	/**
	 * The stored port string goes through Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException; no settings or no key falls back to DEFAULT_PORT.
	 */
	public static int getPort() {
		if (settings == null) return DEFAULT_PORT;
		if (settings.containsKey(strings[29])) {
			return Integer.parseInt((String) settings.get((Object) strings[26]));
		}
		return DEFAULT_PORT;
	}

	/**
	 * Returns false only when the stored mode equals one table entry, ignoring case; any other
	 * mode, a missing key or no settings gives true.
	 */
	public static boolean isActive() {
		if (settings == null) return true;
		if (settings.containsKey(strings[10])) {
			String mode = (String) settings.get((Object) strings[30]);
			boolean dual = true;
			if (mode.equalsIgnoreCase(strings[16])) {
				dual = false;
			}
			return dual;
		}
		return true;
	}

	public static String getHost() {
		if (settings == null) return null;
		return (String) settings.get((Object) strings[19]);
	}

	public static String getToken() {
		if (settings == null) return null;
		return (String) settings.get((Object) strings[21]);
	}

	/**
	 * The cast is not checked per element, so a wrong element type only surfaces where an item is
	 * read.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<ConfigMap> getItems() {
		if (settings == null) return null;
		return (ArrayList<ConfigMap>) settings.get((Object) strings[8]);
	}

	public static ConfigMap getConfig() {
		if (settings == null) return null;
		return (ConfigMap) settings.get((Object) strings[28]);
	}

	// --- Per-table settings, read from the source map as "<table>.<property>" ---

	private static String tableValue(String table, String property) {
		// The key is table + "." + property, e.g. "node.columns"; any non-null value is turned
		// into text with toString.
		Object value = source == null ? null : source.get((Object) (table + "." + property));
		return value == null ? null : value.toString();
	}

	/**
	 * Splits the columns entry on commas and trims each part, so " a, b " gives ["a","b"]. A
	 * missing or blank entry gives an empty array, and String.split drops trailing empty parts, so
	 * "a,b," also gives two columns.
	 */
	private static String[] tableColumns(String table) {
		String value = tableValue(table, "columns");
		if (value == null || value.trim().isEmpty()) return new String[0];
		String[] columns = value.split(",");
		for (int i = 0; i < columns.length; i++) {
			columns[i] = columns[i].trim();
		}
		return columns;
	}

	/**
	 * No source or no key reads as not read-only.
	 */
	private static boolean tableReadOnly(String table) {
		return source != null && source.getBoolean(table + ".readonly", false);
	}

	/**
	 * 0 when there is no source or no interval key.
	 */
	private static int tableInterval(String table) {
		return source == null ? 0 : source.getInt(table + ".interval", 0);
	}

	// index of the column whose cells are matched/highlighted, -1 if none
	private static int tableMatchIndex(String table) {
		// The match value is trimmed and compared with the trimmed columns: with columns "a, b"
		// and match " b " the result is 1, and the first of duplicate columns wins.
		String match = tableValue(table, "match");
		if (match == null) return -1;
		String[] columns = tableColumns(table);
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals(match.trim())) return i;
		}
		return -1;
	}

	/**
	 * An absent entry gives a new empty list, so callers can iterate without a null check.
	 */
	private static ArrayList<PropertyMap> tableItemTransforms(String table) {
		String value = tableValue(table, "transforms");
		return value == null ? new ArrayList<PropertyMap>() : TextParser.parseConfigList(value);
	}

	/**
	 * A table without its own settings entry falls back to the shared "table.settings" entry, and
	 * after that to an empty PropertyMap.
	 */
	private static PropertyMap tableSettings(String table) {
		String value = tableValue(table, "settings");
		return value == null ? getDefaultSettings() : TextParser.parseConfigNode(value);
	}

	// the source settings as a PropertyMap, for the tables that take their settings in that form
	public static PropertyMap getSourceProperties() {
		// Puts each source entry into a fresh PropertyMap; with no source the result is empty.
		PropertyMap properties = new PropertyMap();
		if (source != null) {
			for (java.util.Map.Entry<Object, Object> entry : source.entries()) {
				properties.put(entry.getKey(), entry.getValue());
			}
		}
		return properties;
	}

	public static PropertyMap getDefaultSettings() {
		String value = tableValue("table", "settings");
		return value == null ? new PropertyMap() : TextParser.parseConfigNode(value);
	}

	/**
	 * Each table name has six getters that only pass that name to the private helpers above. The
	 * node group comes first, and span, record, panel, recent, queue, page, registry and mirror
	 * follow the same pattern.
	 */
	public static String[] getNodeColumns() {
		return tableColumns("node");
	}

	public static boolean isNodeReadOnly() {
		return tableReadOnly("node");
	}

	public static int getNodeInterval() {
		return tableInterval("node");
	}

	public static int getNodeMatchIndex() {
		return tableMatchIndex("node");
	}

	public static ArrayList<PropertyMap> getNodeItemTransforms() {
		return tableItemTransforms("node");
	}

	public static PropertyMap getNodeSettings() {
		return tableSettings("node");
	}

	/**
	 * The span getters read keys such as "span.columns" and "span.interval".
	 */
	public static String[] getSpanColumns() {
		return tableColumns("span");
	}

	public static boolean isSpanReadOnly() {
		return tableReadOnly("span");
	}

	public static int getSpanInterval() {
		return tableInterval("span");
	}

	public static int getSpanMatchIndex() {
		return tableMatchIndex("span");
	}

	public static ArrayList<PropertyMap> getSpanItemTransforms() {
		return tableItemTransforms("span");
	}

	public static PropertyMap getSpanSettings() {
		return tableSettings("span");
	}

	public static String[] getRecordColumns() {
		return tableColumns("record");
	}

	public static boolean isRecordReadOnly() {
		return tableReadOnly("record");
	}

	public static int getRecordInterval() {
		return tableInterval("record");
	}

	public static int getRecordMatchIndex() {
		return tableMatchIndex("record");
	}

	public static ArrayList<PropertyMap> getRecordItemTransforms() {
		return tableItemTransforms("record");
	}

	public static PropertyMap getRecordSettings() {
		return tableSettings("record");
	}

	public static String[] getPanelColumns() {
		return tableColumns("panel");
	}

	public static boolean isPanelReadOnly() {
		return tableReadOnly("panel");
	}

	public static int getPanelInterval() {
		return tableInterval("panel");
	}

	public static int getPanelMatchIndex() {
		return tableMatchIndex("panel");
	}

	public static ArrayList<PropertyMap> getPanelItemTransforms() {
		return tableItemTransforms("panel");
	}

	public static PropertyMap getPanelSettings() {
		return tableSettings("panel");
	}

	public static String[] getRecentColumns() {
		return tableColumns("recent");
	}

	public static boolean isRecentReadOnly() {
		return tableReadOnly("recent");
	}

	public static int getRecentInterval() {
		return tableInterval("recent");
	}

	public static int getRecentMatchIndex() {
		return tableMatchIndex("recent");
	}

	public static ArrayList<PropertyMap> getRecentItemTransforms() {
		return tableItemTransforms("recent");
	}

	public static PropertyMap getRecentSettings() {
		return tableSettings("recent");
	}

	public static String[] getQueueColumns() {
		return tableColumns("queue");
	}

	public static boolean isQueueReadOnly() {
		return tableReadOnly("queue");
	}

	public static int getQueueInterval() {
		return tableInterval("queue");
	}

	public static int getQueueMatchIndex() {
		return tableMatchIndex("queue");
	}

	public static ArrayList<PropertyMap> getQueueItemTransforms() {
		return tableItemTransforms("queue");
	}

	public static PropertyMap getQueueSettings() {
		return tableSettings("queue");
	}

	public static String[] getPageColumns() {
		return tableColumns("page");
	}

	public static boolean isPageReadOnly() {
		return tableReadOnly("page");
	}

	public static int getPageInterval() {
		return tableInterval("page");
	}

	public static int getPageMatchIndex() {
		return tableMatchIndex("page");
	}

	public static ArrayList<PropertyMap> getPageItemTransforms() {
		return tableItemTransforms("page");
	}

	public static PropertyMap getPageSettings() {
		return tableSettings("page");
	}

	public static String[] getRegistryColumns() {
		return tableColumns("registry");
	}

	public static boolean isRegistryReadOnly() {
		return tableReadOnly("registry");
	}

	public static int getRegistryInterval() {
		return tableInterval("registry");
	}

	public static int getRegistryMatchIndex() {
		return tableMatchIndex("registry");
	}

	public static ArrayList<PropertyMap> getRegistryItemTransforms() {
		return tableItemTransforms("registry");
	}

	public static PropertyMap getRegistrySettings() {
		return tableSettings("registry");
	}

	/**
	 * The mirror getters read "mirror.*" keys; since the helpers take the table name as text,
	 * another table needs only another group like this one.
	 */
	public static String[] getMirrorColumns() {
		return tableColumns("mirror");
	}

	public static boolean isMirrorReadOnly() {
		return tableReadOnly("mirror");
	}

	public static int getMirrorInterval() {
		return tableInterval("mirror");
	}

	public static int getMirrorMatchIndex() {
		return tableMatchIndex("mirror");
	}

	public static ArrayList<PropertyMap> getMirrorItemTransforms() {
		return tableItemTransforms("mirror");
	}

	public static PropertyMap getMirrorSettings() {
		return tableSettings("mirror");
	}
}
