/*
 * Parses arrays of text lines and single strings into lists and PropertyMap structures. Each line
 * loses its tabs, is trimmed and is split into sections, and each section into a key token and
 * value tokens. Tokens past the second are joined back into the value. Which sections are kept
 * depends on comparing keys with entries of decodedStrings, a table the static initializer fills
 * at class load by unpacking two masked blocks; three of its entries are also exposed as public
 * constants. The array methods wrap the list parsers, and buildConfigNode combines the list and
 * node parsers into one map.
 */
package unnamed;

import annotations.Nullable2;

import java.util.ArrayList;
import java.util.List;

public class TextParser
{
	public static final String defaultKey;
	public static final String defaultSection;
	public static final String valueSeparator;


	/**
	 * Collects the value of each section keyed decodedStrings[10]. If LocalizedMessage has a
	 * translation for decodedStrings[25] plus the value, the translated text is added instead.
	 * Null input gives null, and input with no match gives an empty list.
	 */
	public static List<String> parseEntries(@Nullable2 String[] content)
	{
		if (content == null) return null;

		List<String> output = new ArrayList<String>();

		for (int j = 0; j < content.length; j++)
		{
			String line = content[j].replace("\t", "").trim();
			String[] sec = line.split("");

			for (int i = 0; i < sec.length; i++)
			{
				String[] tokens = sec[i].trim().split("");
				// A section without a value has fewer than two tokens and is skipped.
				if (tokens.length < 2) continue;

				String key = tokens[0].trim();
				String val = tokens[1];

				if (tokens.length > 2)
				{
					for (int tt = 2; tt < tokens.length; tt++) val += ("") + tokens[tt];
				}
				val = val.trim();

				String name = val;

				if (decodedStrings[10].equals(key))
				{
					if (LocalizedMessage.hasTranslation(decodedStrings[25] + name))
					{
						String sect = new LocalizedMessage(decodedStrings[25] + name).toString();
						output.add(sect);
					}
					else output.add(name);
				}
			}
		}

		return output;
	}

	/**
	 * Same scan as parseEntries, but it keeps the values keyed decodedStrings[3] as they are,
	 * without translating them.
	 */
	public static List<String> parseValues(@Nullable2 String[] content)
	{
		if (content == null) return null;

		List<String> output = new ArrayList<String>();

		for (int j = 0; j < content.length; j++)
		{
			String line = content[j].replace("\t", "").trim();
			String[] sec = line.split("");

			for (int i = 0; i < sec.length; i++)
			{
				String[] tokens = sec[i].trim().split("");
				if (tokens.length < 2) continue;

				String key = tokens[0].trim();
				StringBuilder builder = new StringBuilder();
				builder.append(tokens[1]);

				if (tokens.length > 2)
				{
					for (int tt = 2; tt < tokens.length; tt++) builder.append(("") + tokens[tt]);
				}

				String val = builder.toString().trim();
				String name = val;

				if (decodedStrings[3].equals(key)) output.add(name);
			}
		}

		return output;
	}

	/**
	 * Null stays null. Otherwise each value from parseValues is trimmed again into an array of the
	 * same size.
	 */
	public static String[] parseValueArray(@Nullable2 String[] content)
	{
		if (content == null) return null;

		List<String> out = parseValues(content);
		String[] output = new String[out.size()];
		int index = 0;

		for (String s : out)
		{
			output[index] = s.trim();
			index++;
		}

		return output;
	}

	/**
	 * Array form of parseEntries, with the same null rule and trimming as parseValueArray.
	 */
	public static String[] parseEntryArray(@Nullable2 String[] content)
	{
		if (content == null) return null;

		List<String> out = parseEntries(content);
		String[] output = new String[out.size()];
		int index = 0;

		for (String s : out)
		{
			output[index] = s.trim();
			index++;
		}

		return output;
	}

	/**
	 * Builds an int map line by line. A section keyed decodedStrings[21] sets the current key, and
	 * a later section keyed decodedStrings[9] stores its value, parsed as an int, under that key.
	 * Only sections that split into exactly two tokens count.
	 */
	public static PropertyMap parseConfig(@Nullable2 String[] content)
	{
		if (content == null) return null;

		PropertyMap map = new PropertyMap();

		for (int i = 0; i < content.length; i++)
		{
			String line = content[i].replace("\t", "").trim();
			String[] sec = line.split("");
			// The key resets to null on every line, so the key section must come before the value
			// section on the same line.
			String key = null;
			int valInt = -1;

			for (int j = 0; j < sec.length; j++)
			{
				String[] tokens = sec[j].trim().split(decodedStrings[20]);
				if (tokens.length != 2) continue;
				String name = tokens[0].trim();
				String value = tokens[1].trim();

				if (name.equals(decodedStrings[21]))
				{
					key = value;
				}
				else if (name.equals(decodedStrings[9]))
				{
					// A non-numeric value makes Integer.parseInt throw NumberFormatException,
					// which ends the whole parse.
					valInt = Integer.parseInt(value);
					map.set(key, valInt);
				}
			}
		}

		return map;
	}

	/**
	 * String counterpart of parseConfig: decodedStrings[3] sets the key, and decodedStrings[8]
	 * stores its value under that key.
	 */
	public static PropertyMap parseConfigMap(@Nullable2 String[] content)
	{
		if (content == null) return null;

		PropertyMap map = new PropertyMap();

		for (int i = 0; i < content.length; i++)
		{
			String line = content[i].replace("\t", "").trim();
			String[] sec = line.split("");
			String key = null, value = null;

			for (int j = 0; j < sec.length; j++)
			{
				String[] tokens = sec[j].trim().split("");
				if (tokens.length != 2) continue;
				String name = tokens[0].trim();
				value = tokens[1].trim();

				if (name.equals(decodedStrings[3]))
				{
					key = value;
				}
				else if (name.equals(decodedStrings[8]))
				{
					map.put(key, value);
				}
			}
		}

		return map;
	}

	// column value prototypes: key -> type code
	public static PropertyMap parsePrototypes(@Nullable2 String[] content)
	{
		return parseConfig(content);
	}

	// column editors: key -> editor name
	public static PropertyMap parseEditors(@Nullable2 String[] content)
	{
		return parseConfigMap(content);
	}

	/**
	 * Turns one string into a list of item maps. A param keyed decodedStrings[6] starts a new item
	 * that holds its value under decodedStrings[4] and an empty sub-map under decodedStrings[12].
	 * A param keyed decodedStrings[11] is split again into pairs, which go into the current item's
	 * sub-map. Params without a value are ignored.
	 */
	public static ArrayList<PropertyMap> parseConfigList(String content)
	{
		if (content == null) return null;

		ArrayList<PropertyMap> list = new ArrayList<PropertyMap>();

		// Newlines become spaces so that multi-line input splits the same way as a single line.
		content = content.replace("\n", " ");
		content = content.replace("\t", "");

		String[] items = content.split("");
		// currentItem lives across items, so pairs that come before any start param reach a null
		// item, while later ones land in the most recently started item.
		PropertyMap currentItem = null;
		String key = null, value = null;

		for (int i = 0; i < items.length; i++)
		{
			String[] params = items[i].split("");

			for (int paramID = 0; paramID < params.length; paramID++)
			{
				String[] paramS = params[paramID].split("");
				key = paramS[0].trim();
				value = null;

				if (paramS.length > 1)
				{
					value = paramS[1];

					for (int j = 2; j < paramS.length; j++) value += ("") + paramS[j];
					value = value.trim();
				}

				if (value != null)
				{
					String name = value;

					if (key.equals(decodedStrings[6]))
					{
						currentItem = new PropertyMap();
						currentItem.set(decodedStrings[12], new PropertyMap());
						list.add(currentItem);
						currentItem.put(decodedStrings[4], name);
					}
					else if (key.equals(decodedStrings[11]))
					{
						String[] valParams = value.split("");

						for (int i2 = 0; i2 < valParams.length; i2++)
						{
							String[] paramSExt = valParams[i2].trim().split("");
							String keyExt = paramSExt[0].trim();
							String valueExt = null;

							if (paramSExt.length > 1)
							{
								valueExt = paramSExt[1].trim();
							}

							// Pairs with no value part are skipped rather than stored as null.
							if (valueExt != null)
							{
								((PropertyMap) currentItem.get(decodedStrings[12])).put(keyExt, valueExt);
							}
						}
					}
				}
			}
		}

		return list;
	}

	/**
	 * Builds a map from names to item maps. A param keyed decodedStrings[13] creates an item and
	 * stores it under its value. decodedStrings[24] adds pairs to the sub-map read from
	 * decodedStrings[12], and decodedStrings[18] stores its value under decodedStrings[16]. The
	 * latter two need a creating param before them, since currentItem starts out null.
	 */
	public static PropertyMap parseConfigNode(String content)
	{
		if (content == null) return null;

		PropertyMap map = new PropertyMap();

		PropertyMap currentItem = null;
		String[] params = content.split("");
		String key = null, value = null;

		for (int i = 0; i < params.length; i++)
		{
			String[] paramS = params[i].split("");
			key = paramS[0].trim();
			value = null;

			if (paramS.length > 1)
			{
				value = paramS[1];

				for (int j = 2; j < paramS.length; j++) value += ("") + paramS[j];
				value = value.trim();
			}

			if (value != null)
			{
				String name = value;

				if (key.equals(decodedStrings[13]))
				{
					currentItem = new PropertyMap();
					currentItem.set(decodedStrings[19], new PropertyMap());
					map.set(name, currentItem);
				}
				else if (key.equals(decodedStrings[24]))
				{
					String[] valParams = value.split("");

					for (int j = 0; j < valParams.length; j++)
					{
						String[] paramSExt = valParams[j].trim().split("");
						String keyExt = paramSExt[0].trim();
						String valueExt = null;

						if (paramSExt.length > 1) valueExt = paramSExt[1].trim();
						if (valueExt == null) continue;

						((PropertyMap) currentItem.get(decodedStrings[12])).put(keyExt, valueExt);
					}
				}
				else if (key.equals(decodedStrings[18]))
				{
					currentItem.put(decodedStrings[16], name);
				}
			}
		}

		return map;
	}

	/**
	 * Reads the entries keyed decodedStrings[7], [0], [14] and [17], in that order, as the map,
	 * values, list and node strings; a non-String entry throws ClassCastException.
	 */
	public static PropertyMap buildConfigNode(PropertyMap properties)
	{
		return buildConfigNode((String) properties.get(decodedStrings[7]), (String) properties.get(decodedStrings[0]), (String) properties.get(decodedStrings[14]), (String) properties.get(decodedStrings[17]));
	}

	/**
	 * Each part is optional and is skipped when CollectionUtil.isEmpty reports it empty. The map
	 * string is stored as a split array, the values are parsed into the map itself, and the list
	 * and node results go under their own keys.
	 */
	public static PropertyMap buildConfigNode(String mapString, String values, String listString, String nodeString)
	{
		PropertyMap map = new PropertyMap();

		if (!CollectionUtil.isEmpty(mapString)) map.set(decodedStrings[15], mapString.split(""));
		if (!CollectionUtil.isEmpty(values)) map.parse2(values);

		if (!CollectionUtil.isEmpty(listString))
		{
			ArrayList<PropertyMap> list = parseConfigList(listString);
			map.set(decodedStrings[5], list);
		}

		if (!CollectionUtil.isEmpty(nodeString))
		{
			PropertyMap node = parseConfigNode(nodeString);
			map.set(decodedStrings[22], node);
		}

		return map;
	}

	// Each packed block gives the first entry's length up front; every later entry
	// is preceded by one char holding its length.
	private static int unpack(String packed, int length, int key, String[] out, int count)
	{
		int pos = -1;

		while (true)
		{
			pos++;
			out[count++] = unmask(packed.substring(pos, pos + length), key);
			pos += length;
			// Reaching the end right after an entry is the only way out of the loop.
			if (pos >= packed.length()) return count;
			length = packed.charAt(pos);
		}
	}

	// Reverses the XOR masking applied to each stored string.
	private static String unmask(String s, int key)
	{
		char[] chars = s.toCharArray();
		int i = 0;

		do
		{
			int mask;

			switch (i % 7)
			{
			case 0:
				mask = 87;
				break;
			case 1:
				mask = 58;
				break;
			case 2:
				mask = 65;
				break;
			case 3:
				mask = 51;
				break;
			case 4:
				mask = 12;
				break;
			case 5:
				mask = 6;
				break;
			default:
				mask = 47;
				break;
			}

			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		}
		while (i < chars.length);

		return new String(chars).intern();
	}

	private static final String[] decodedStrings;

	/**
	 * Fills the 26-slot table from two blocks with different keys and first lengths, the second
	 * starting at the count returned by the first. The public constants are then copied from slots
	 * 23, 1 and 2.
	 */
	static
	{
		String[] strings = new String[26];
		int count = unpack("", 17, 110, strings, 0);
		unpack("", 11, 5, strings, count);

		decodedStrings = strings;
		defaultSection = strings[23];
		valueSeparator = strings[1];
		defaultKey = strings[2];
	}
}
