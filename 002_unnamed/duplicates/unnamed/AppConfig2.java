/*
 * Loads a program's configuration from a PropertyMap into up to nine lazily created group maps
 * plus a store of five images, and exposes static getters over them. Every lookup key comes from a
 * table that decodeStrings builds once during class initialisation, so the key constants and all
 * map accesses depend on that table. loadConfig must run before the getters return anything but
 * their defaults: until then each group is null and the image store is empty. The getters read
 * only static state, so all callers share one configuration, and a later loadConfig call changes
 * what every caller sees.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class AppConfig2 {
	/**
	 * Size that every size getter returns when its group map is null or has no size entry.
	 */
	public static final int DEFAULT_SIZE = 18;

	/**
	 * Holds the map passed to the most recent loadConfig call; every group and image path is read
	 * from it.
	 */
	public static PropertyMap source = new PropertyMap();

	/**
	 * Each group map stays null until loadConfig finds at least one of that group's keys in the
	 * source, and the getters treat null as "not configured".
	 */
	public static PropertyMap primary = null;
	public static PropertyMap secondary = null;
	public static PropertyMap tertiary = null;
	public static PropertyMap quaternary = null;
	public static PropertyMap quinary = null;
	public static PropertyMap senary = null;
	public static PropertyMap septenary = null;
	public static PropertyMap octonary = null;
	public static PropertyMap nonary = null;

	/**
	 * Maps decoded names to BufferedImage values, and is filled only at the end of loadConfig.
	 */
	private static PropertyMap imageStore = new PropertyMap();

	/**
	 * Declared before the key constants so that static initialisation fills the table before they
	 * index into it; moving them above this line would leave the table null while they are being
	 * assigned.
	 */
	private static final String[] strings = decodeStrings();

	/**
	 * Each public key constant is one entry of the decoded table, picked by a fixed index.
	 */
	public static final String keyAlpha = strings[53];

	public static final String keyBeta = strings[19];

	public static final String keyGamma = strings[15];

	public static final String keyDelta = strings[23];

	public static final String keyEpsilon = strings[22];

	// Builds the string table from two XOR-encoded blocks of length-prefixed segments
	private static String[] decodeStrings()
	{
		// Holds 89 slots, one per decoded entry; the loop writes them in order through count.
		String[] decoded = new String[89];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Length of the first segment in the first block; after that, each segment's length is
		// read from the character that follows the previous segment.
		int segmentLength = 38;
		// Starts at -1 because each pass increments pos first, which skips the length character
		// before every segment after the first.
		int pos = -1;
		// Each block has its own key, which decodeSegment combines with a position-dependent mask.
		int key = 80;
		boolean secondBlock = false;

		while (true)
		{
			pos++;
			// Decodes the segment that starts at pos and spans segmentLength characters, then
			// stores it in the next free slot.
			decoded[count++] = decodeSegment(data.substring(pos, pos + segmentLength), key);
			pos += segmentLength;

			if (pos < dataLength)
			{
				// The character's numeric value is the length of the next segment, so one char can
				// describe a segment up to 65535 characters long.
				segmentLength = data.charAt(pos);
				continue;
			}

			// The loop runs at most two blocks: once the second block is used up, it stops.
			if (secondBlock) break;

			// Resets the scan state for the second block, which has its own starting length and
			// key.
			data = "";
			dataLength = data.length();
			segmentLength = 42;
			pos = -1;
			key = 122;
			secondBlock = true;
		}

		return decoded;
	}

	/**
	 * Reverses the character masking for one segment: each character is XORed with the block key
	 * combined with one of seven masks chosen by the character's position.
	 */
	private static String decodeSegment(String segment, int key)
	{
		char[] chars = segment.toCharArray();
		int index = 0;

		do
		{
			int mask;
			// The mask repeats every seven characters; for example, index 8 gives 8 % 7 = 1 and
			// mask 43, and with key 80 the XOR value is 80 ^ 43 = 123.
			switch (index % 7)
			{
				case 0:
					mask = 101;
					break;
				case 1:
					mask = 43;
					break;
				case 2:
					mask = 82;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 60;
					break;
				case 5:
					mask = 64;
					break;
				default:
					mask = 56;
					break;
			}
			// XOR is its own inverse, so applying the same key ^ mask value to the stored
			// character gives back the plain character.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		}
		while (index < chars.length);

		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}


	/**
	 * Looks up an image by one of the names that loadConfig stores in imageStore.
	 */
	public static BufferedImage getImage(String key)
	{
		return (BufferedImage) imageStore.get(key);
	}

	/**
	 * Each of the nine groups is filled the same way, and every step is guarded by its own key
	 * being present in the source: a character list, text handed to parse2, a list of entries and,
	 * for the first three groups only, a settings node. A group map is created only when it is
	 * null, so calling this again adds to or overwrites the existing maps instead of starting from
	 * empty ones.
	 */
	public static void loadConfig(PropertyMap config)
	{
		// Replaces the previous source; groups that this call leaves untouched keep the values
		// from earlier calls.
		source = config;

		if(source.containsKey(strings[50])) {
			if (primary == null) primary = new PropertyMap();
			// split("") breaks the text into one-character strings, so "abc" is stored as
			// {"a","b","c"}; the presence key differs from the key whose value is read, so the
			// value must also be a String in the source.
			primary.put(strings[45], ((String) source.get(strings[24])).split(""));
		}

		if(source.containsKey(strings[46]))
		{
			if(primary == null) primary = new PropertyMap();

			// parse2 is given the raw text and its results go into the group map itself, not into
			// a sub-entry.
			primary.parse2((String) source.get(strings[31]));
		}

		if(source.containsKey(strings[3]))
		{
			if(primary == null) primary = new PropertyMap();

			String listData = (String) source.get(strings[8]);

			// A present key whose value is null is skipped, so no entry list is stored for this
			// group.
			if(listData != null)
			{
				// The list of parsed PropertyMaps is stored under a key that all groups share.
				ArrayList<PropertyMap> list = TextParser.parseConfigList(listData);
				primary.put(strings[21], list);
			}
		}

		if(source.containsKey(strings[2]))
		{
			// The node is parsed before the group map is ensured, so if parsing throws, this group
			// is not created by this step.
			PropertyMap settings = TextParser.parseConfigNode((String) source.get(strings[47]));
			if(primary == null) primary = new PropertyMap();
			primary.put(strings[30], settings);
		}


		if(source.containsKey(strings[41])) {
			if (secondary == null) secondary = new PropertyMap();
			secondary.put(strings[45], ((String) source.get(strings[6])).split(""));
		}

		if(source.containsKey(strings[57]))
		{
			if(secondary == null) secondary = new PropertyMap();

			secondary.parse2((String) source.get(strings[75]));
		}

		if(source.containsKey(strings[58]))
		{
			if(secondary == null) secondary = new PropertyMap();

			String listData = (String) source.get(strings[13]);

			if(listData != null)
			{
				ArrayList<PropertyMap> list = TextParser.parseConfigList(listData);
				secondary.put(strings[21], list);
			}
		}

		if(source.containsKey(strings[55]))
		{
			PropertyMap settings = TextParser.parseConfigNode((String) source.get(strings[42]));
			if(secondary == null) secondary = new PropertyMap();
			secondary.put(strings[30], settings);
		}


		if(source.containsKey(strings[20])) {
			if (tertiary == null) tertiary = new PropertyMap();
			tertiary.put(strings[45], ((String) source.get(strings[1])).split(""));
		}

		if(source.containsKey(strings[16]))
		{
			if(tertiary == null) tertiary = new PropertyMap();

			tertiary.parse2((String) source.get(strings[38]));
		}

		if(source.containsKey(strings[83]))
		{
			if(tertiary == null) tertiary = new PropertyMap();

			String listData = (String) source.get(strings[79]);

			if(listData != null)
			{
				ArrayList<PropertyMap> list = TextParser.parseConfigList(listData);
				tertiary.put(strings[21], list);
			}
		}

		if(source.containsKey(strings[68]))
		{
			PropertyMap settings = TextParser.parseConfigNode((String) source.get(strings[87]));
			if(tertiary == null) tertiary = new PropertyMap();
			tertiary.put(strings[30], settings);
		}


		if(source.containsKey(strings[84])) {
			if (quaternary == null) quaternary = new PropertyMap();
			quaternary.put(strings[45], ((String) source.get(strings[76])).split(""));

			((String) source.get(strings[76])).split("");
		}

		if(source.containsKey(strings[14]))
		{
			if(quaternary == null) quaternary = new PropertyMap();

			quaternary.parse2((String) source.get(strings[80]));
		}

		if(source.containsKey(strings[32]))
		{
			if(quaternary == null) quaternary = new PropertyMap();

			String listData = (String) source.get(strings[9]);

			if(listData != null)
			{
				ArrayList<PropertyMap> list = TextParser.parseConfigList(listData);
				quaternary.put(strings[21], list);
			}
		}


		if(source.containsKey(strings[34])) {
			if (quinary == null) quinary = new PropertyMap();
			quinary.put(strings[45], ((String) source.get(strings[4])).split(""));

			((String) source.get(strings[4])).split("");
		}

		if(source.containsKey(strings[11]))
		{
			if(quinary == null) quinary = new PropertyMap();

			quinary.parse2((String) source.get(strings[69]));
		}

		if(source.containsKey(strings[44]))
		{
			if(quinary == null) quinary = new PropertyMap();

			String listData = (String) source.get(strings[35]);

			if(listData != null)
			{
				ArrayList<PropertyMap> list = TextParser.parseConfigList(listData);
				quinary.put(strings[21], list);
			}
		}


		if(source.containsKey(strings[48])) {
			if (senary == null) senary = new PropertyMap();
			senary.put(strings[45], ((String) source.get(strings[56])).split(""));

			((String) source.get(strings[56])).split("");
		}

		if(source.containsKey(strings[5]))
		{
			if(senary == null) senary = new PropertyMap();

			senary.parse2((String) source.get(strings[25]));
		}

		if(source.containsKey(strings[61]))
		{
			if(senary == null) senary = new PropertyMap();

			String listData = (String) source.get(strings[67]);

			if(listData != null)
			{
				ArrayList<PropertyMap> list = TextParser.parseConfigList(listData);
				senary.put(strings[21], list);
			}
		}


		if(source.containsKey(strings[26])) {
			if (septenary == null) septenary = new PropertyMap();
			septenary.put(strings[45], ((String) source.get(strings[0])).split(""));

			((String) source.get(strings[0])).split("");
		}

		if(source.containsKey(strings[88]))
		{
			if(septenary == null) septenary = new PropertyMap();

			septenary.parse2((String) source.get(strings[54]));
		}

		if(source.containsKey(strings[51]))
		{
			if(septenary == null) septenary = new PropertyMap();

			String listData = (String) source.get(strings[59]);

			if(listData != null)
			{
				ArrayList<PropertyMap> list = TextParser.parseConfigList(listData);
				septenary.put(strings[21], list);
			}
		}


		if(source.containsKey(strings[7])) {
			if (octonary == null) octonary = new PropertyMap();
			octonary.put(strings[45], ((String) source.get(strings[10])).split(""));

			((String) source.get(strings[10])).split("");
		}

		if(source.containsKey(strings[49]))
		{
			if(octonary == null) octonary = new PropertyMap();

			octonary.parse2((String) source.get(strings[33]));
		}

		if(source.containsKey(strings[29]))
		{
			if(octonary == null) octonary = new PropertyMap();

			String listData = (String) source.get(strings[81]);

			if(listData != null)
			{
				ArrayList<PropertyMap> list = TextParser.parseConfigList(listData);
				octonary.put(strings[21], list);
			}
		}


		if(source.containsKey(strings[72])) {
			if (nonary == null) nonary = new PropertyMap();
			nonary.put(strings[45], ((String) source.get(strings[60])).split(""));

			((String) source.get(strings[60])).split("");
		}

		if(source.containsKey(strings[85]))
		{
			if(nonary == null) nonary = new PropertyMap();

			nonary.parse2((String) source.get(strings[70]));
		}

		if(source.containsKey(strings[78]))
		{
			if(nonary == null) nonary = new PropertyMap();

			String listData = (String) source.get(strings[43]);

			if(listData != null)
			{
				ArrayList<PropertyMap> list = TextParser.parseConfigList(listData);
				nonary.put(strings[21], list);
			}
		}


		// Five images are loaded on every call, without presence checks; each source value is used
		// as a resource path, resolved, loaded and stored under its own decoded name.
		imageStore.put(strings[73], ImageUtil.loadImage(ResourceLocator.resolveResource((String) source.get(strings[17]))));
		imageStore.put(strings[66], ImageUtil.loadImage(ResourceLocator.resolveResource((String) source.get(strings[62]))));
		imageStore.put(strings[64], ImageUtil.loadImage(ResourceLocator.resolveResource((String) source.get(strings[63]))));
		imageStore.put(strings[74], ImageUtil.loadImage(ResourceLocator.resolveResource((String) source.get(strings[77]))));
		imageStore.put(strings[18], ImageUtil.loadImage(ResourceLocator.resolveResource((String) source.get(strings[40]))));
	}



	/**
	 * Returns the array stored by the split step in loadConfig, or null when the primary group was
	 * never created.
	 */
	public static String[] getPrimaryChars() {
		if(primary == null) return null;
		return (String[]) primary.get(strings[45]);
	}
	/**
	 * Parses the stored text as a decimal int, so a value such as "24" returns 24 and a
	 * non-numeric value throws NumberFormatException; if there is no group or no size entry, the
	 * result is DEFAULT_SIZE.
	 */
	public static int getPrimarySize() {
		if(primary == null) return DEFAULT_SIZE;
		if(primary.containsKey(strings[39]))
		{
			int size = Integer.parseInt((String) primary.get(strings[39]));
			return size;
		}
		return DEFAULT_SIZE;
	}
	/**
	 * Defaults to enabled: the result is false only when the stored value equals the table entry
	 * at index 36, ignoring case.
	 */
	public static boolean isPrimaryEnabled() {
		if(primary == null) return true;
		if(primary.containsKey(strings[28]))
		{
			String enabled = (String) primary.get(strings[28]);

			return !enabled.equalsIgnoreCase(strings[36]);
		}
		return true;
	}
	/**
	 * Returns null when the group or its label entry is missing.
	 */
	public static String getPrimaryLabel() {
		if(primary == null) return null;
		return (String) primary.get(strings[65]);
	}
	/**
	 * The unchecked cast relies on loadConfig having stored a list under this key.
	 */
	public static ArrayList<PropertyMap> getPrimaryEntries() {
		if(primary == null) return null;
		return (ArrayList<PropertyMap>) primary.get(strings[21]);
	}
	/**
	 * Returns the node parsed from the settings text, or null if the group is absent.
	 */
	public static PropertyMap getPrimarySettings() {
		if(primary == null) return null;
		return (PropertyMap) primary.get(strings[30]);
	}


	/**
	 * The secondary getters follow the same null checks and defaults as the primary getters, but
	 * read the secondary map.
	 */
	public static String[] getSecondaryChars() {
		if(secondary == null) return null;
		return (String[]) secondary.get(strings[45]);
	}
	public static int getSecondarySize() {
		if(secondary == null) return DEFAULT_SIZE;
		if(secondary.containsKey(strings[39]))
		{
			int size = Integer.parseInt((String) secondary.get(strings[39]));
			return size;
		}
		return DEFAULT_SIZE;
	}
	public static boolean isSecondaryEnabled() {
		if(secondary == null) return true;
		if(secondary.containsKey(strings[28]))
		{
			String enabled = (String) secondary.get(strings[28]);

			return !enabled.equalsIgnoreCase(strings[36]);
		}
		return true;
	}
	public static String getSecondaryLabel() {
		if(secondary == null) return null;
		return (String) secondary.get(strings[65]);
	}
	public static ArrayList<PropertyMap> getSecondaryEntries() {
		if(secondary == null) return null;
		return (ArrayList<PropertyMap>) secondary.get(strings[21]);
	}
	public static PropertyMap getSecondarySettings() {
		if(secondary == null) return null;
		return (PropertyMap) secondary.get(strings[30]);
	}


	/**
	 * The tertiary getters mirror the primary ones; the label is looked up under table entry 82.
	 */
	public static String[] getTertiaryChars() {
		if(tertiary == null) return null;
		return (String[]) tertiary.get(strings[45]);
	}
	public static int getTertiarySize() {
		if(tertiary == null) return DEFAULT_SIZE;
		if(tertiary.containsKey(strings[39]))
		{
			int size = Integer.parseInt((String) tertiary.get(strings[39]));
			return size;
		}
		return DEFAULT_SIZE;
	}
	public static boolean isTertiaryEnabled() {
		if(tertiary == null) return true;
		if(tertiary.containsKey(strings[28]))
		{
			String enabled = (String) tertiary.get(strings[28]);

			return !enabled.equalsIgnoreCase(strings[36]);
		}
		return true;
	}
	public static String getTertiaryLabel() {
		if(tertiary == null) return null;
		return (String) tertiary.get(strings[82]);
	}
	public static ArrayList<PropertyMap> getTertiaryEntries() {
		if(tertiary == null) return null;
		return (ArrayList<PropertyMap>) tertiary.get(strings[21]);
	}
	public static PropertyMap getTertiarySettings() {
		if(tertiary == null) return null;
		return (PropertyMap) tertiary.get(strings[30]);
	}

	/**
	 * Reads the character list from table entry 37 of the quaternary map.
	 */
	public static String[] getQuaternaryChars() {
		if(quaternary == null) return null;
		return (String[]) quaternary.get(strings[37]);
	}
	/**
	 * If there is no quaternary group or no size entry, the result is DEFAULT_SIZE; otherwise the
	 * stored text is parsed as an int.
	 */
	public static int getQuaternarySize() {
		if(quaternary == null) return DEFAULT_SIZE;
		if(quaternary.containsKey(strings[39]))
		{
			int size = Integer.parseInt((String) quaternary.get(strings[39]));
			return size;
		}
		return DEFAULT_SIZE;
	}

	public static boolean isQuaternaryEnabled() {
		if(quaternary == null) return true;
		if(quaternary.containsKey(strings[28]))
		{
			String enabled = (String) quaternary.get(strings[28]);

			return !enabled.equalsIgnoreCase(strings[36]);
		}
		return true;
	}
	public static String getQuaternaryLabel() {
		if(quaternary == null) return null;
		return (String) quaternary.get(strings[65]);
	}
	public static ArrayList<PropertyMap> getQuaternaryEntries() {
		if(quaternary == null) return null;
		return (ArrayList<PropertyMap>) quaternary.get(strings[21]);
	}


	/**
	 * The quinary getters use the same defaults; the settings getter reads table entry 12.
	 */
	public static String[] getQuinaryChars() {
		if(quinary == null) return null;
		return (String[]) quinary.get(strings[45]);
	}
	public static int getQuinarySize() {
		if(quinary == null) return DEFAULT_SIZE;
		if(quinary.containsKey(strings[39]))
		{
			int size = Integer.parseInt((String) quinary.get(strings[39]));
			return size;
		}
		return DEFAULT_SIZE;
	}
	public static boolean isQuinaryEnabled() {
		if(quinary == null) return true;
		if(quinary.containsKey(strings[28]))
		{
			String enabled = (String) quinary.get(strings[28]);

			return !enabled.equalsIgnoreCase(strings[36]);
		}
		return true;
	}
	public static String getQuinaryLabel() {
		if(quinary == null) return null;
		return (String) quinary.get(strings[65]);
	}
	public static ArrayList<PropertyMap> getQuinaryEntries() {
		if(quinary == null) return null;
		return (ArrayList<PropertyMap>) quinary.get(strings[21]);
	}
	public static PropertyMap getQuinarySettings() {
		if(quinary == null) return null;
		return (PropertyMap) quinary.get(strings[12]);
	}

	/**
	 * The senary getters return null or the defaults whenever loadConfig has not created the
	 * senary map.
	 */
	public static String[] getSenaryChars() {
		if(senary == null) return null;
		return (String[]) senary.get(strings[45]);
	}
	public static int getSenarySize() {
		if(senary == null) return DEFAULT_SIZE;
		if(senary.containsKey(strings[39]))
		{
			int size = Integer.parseInt((String) senary.get(strings[39]));
			return size;
		}
		return DEFAULT_SIZE;
	}
	public static boolean isSenaryEnabled() {
		if(senary == null) return true;
		if(senary.containsKey(strings[28]))
		{
			String enabled = (String) senary.get(strings[28]);

			return !enabled.equalsIgnoreCase(strings[36]);
		}
		return true;
	}
	public static String getSenaryLabel() {
		if(senary == null) return null;
		return (String) senary.get(strings[65]);
	}
	public static ArrayList<PropertyMap> getSenaryEntries() {
		if(senary == null) return null;
		return (ArrayList<PropertyMap>) senary.get(strings[21]);
	}


	/**
	 * The septenary getters follow the same pattern over the septenary map.
	 */
	public static String[] getSeptenaryChars() {
		if(septenary == null) return null;
		return (String[]) septenary.get(strings[45]);
	}
	public static int getSeptenarySize() {
		if(septenary == null) return DEFAULT_SIZE;
		if(septenary.containsKey(strings[39]))
		{
			int size = Integer.parseInt((String) septenary.get(strings[39]));
			return size;
		}
		return DEFAULT_SIZE;
	}
	public static boolean isSeptenaryEnabled() {
		if(septenary == null) return true;
		if(septenary.containsKey(strings[28]))
		{
			String enabled = (String) septenary.get(strings[28]);

			return !enabled.equalsIgnoreCase(strings[36]);
		}
		return true;
	}
	public static String getSeptenaryLabel() {
		if(septenary == null) return null;
		return (String) septenary.get(strings[65]);
	}
	public static ArrayList<PropertyMap> getSeptenaryEntries() {
		if(septenary == null) return null;
		return (ArrayList<PropertyMap>) septenary.get(strings[21]);
	}

	/**
	 * The octonary getters follow the same pattern; enabled tests presence under entry 52, reads
	 * entry 28 and compares with entry 71, and entries are read from entry 27.
	 */
	public static String[] getOctonaryChars() {
		if(octonary == null) return null;
		return (String[]) octonary.get(strings[45]);
	}
	public static int getOctonarySize() {
		if(octonary == null) return DEFAULT_SIZE;
		if(octonary.containsKey(strings[39]))
		{
			int size = Integer.parseInt((String) octonary.get(strings[39]));
			return size;
		}
		return DEFAULT_SIZE;
	}
	/**
	 * Returns true when the group is missing or entry 52 is absent; otherwise the value read from
	 * entry 28 is compared with entry 71, ignoring case.
	 */
	public static boolean isOctonaryEnabled() {
		if(octonary == null) return true;
		if(octonary.containsKey(strings[52]))
		{
			String enabled = (String) octonary.get(strings[28]);

			return !enabled.equalsIgnoreCase(strings[71]);
		}
		return true;
	}
	public static String getOctonaryLabel() {
		if(octonary == null) return null;
		return (String) octonary.get(strings[65]);
	}
	public static ArrayList<PropertyMap> getOctonaryEntries() {
		if(octonary == null) return null;
		return (ArrayList<PropertyMap>) octonary.get(strings[27]);
	}
	public static PropertyMap getOctonarySettings() {
		if(octonary == null) return null;
		return (PropertyMap) octonary.get(strings[30]);
	}


	/**
	 * The nonary getters return null or the defaults when the nonary map does not exist.
	 */
	public static String[] getNonaryChars() {
		if(nonary == null) return null;
		return (String[]) nonary.get(strings[45]);
	}
	/**
	 * Tests for entry 86 but parses the value stored under entry 39, returning DEFAULT_SIZE if
	 * either the group or entry 86 is missing.
	 */
	public static int getNonarySize() {
		if(nonary == null) return DEFAULT_SIZE;
		if(nonary.containsKey(strings[86]))
		{
			int size = Integer.parseInt((String) nonary.get(strings[39]));
			return size;
		}
		return DEFAULT_SIZE;
	}
	public static boolean isNonaryEnabled() {
		if(nonary == null) return true;
		if(nonary.containsKey(strings[28]))
		{
			String enabled = (String) nonary.get(strings[28]);

			return !enabled.equalsIgnoreCase(strings[36]);
		}
		return true;
	}
	public static String getNonaryLabel() {
		if(nonary == null) return null;
		return (String) nonary.get(strings[65]);
	}
	public static ArrayList<PropertyMap> getNonaryEntries() {
		if(nonary == null) return null;
		return (ArrayList<PropertyMap>) nonary.get(strings[21]);
	}
	/**
	 * Returns the nonary settings node, which loadConfig never writes for this group, so it comes
	 * only from parse2 or from other code that writes into nonary.
	 */
	public static PropertyMap getNonarySettings() {
		if(nonary == null) return null;
		return (PropertyMap) nonary.get(strings[30]);
	}


}
