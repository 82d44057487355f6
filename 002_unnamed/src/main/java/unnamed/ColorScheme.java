package unnamed;

import annotations.NonNull;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * This class stores color scheme data in the form of 'name - color' pairs
 * The class parses the input file to determine:
 * &lt;data count>, i.e. the number of entries plus one
 * &lt;base count>, the number of base colors, and
 * &lt;variation count>, read from the file. base_count = data_count - var_count
 * Numeric entries map an index to a name.
 * Non numeric entries will be considered part of the color map.
 * 
 * @see ColorPalette
 * </pre>
 */
public class ColorScheme {

	/** string literals */
	private static final String[] strings;
	static {
		String[] strs = new String[10];
		int strs_idx = 0;
		String data = "";
		int length = data.length();
		char partLength = '\u000b';
		int pos = -1;
		int key = 110;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int idx = 0;
			// decode each character with the key and a position dependent mask
			do {
				int mask;
				switch (idx % 7) {
				case 0:
					mask = 45;
					break;
				case 1:
					mask = 14;
					break;
				case 2:
					mask = 113;
					break;
				case 3:
					mask = 112;
					break;
				case 4:
					mask = 116;
					break;
				case 5:
					mask = 36;
					break;
				default:
					mask = 5;
					break;
				}
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
				idx++;
			} while (idx < chars.length);
			strs[strs_idx++] = new String(chars).intern();
			if ((pos += partLength) < length) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			length = data.length();
			partLength = '\u000e';
			pos = -1;
			key = 28;
			lastPart = true;
		}
		strings = strs;
	}

	/* NamedColor array. holds name and color values */
	private NamedColorPair[] entries;

	/* names by index */
	@NonNull
	private final List<String> names;

	/* RGB default color */
	public static Color defaultColor = ColorPalette.gold;

	private static NamedColorPair defaultEntry = new NamedColorPair(ColorScheme.strings[3], defaultColor);

	private static NamedColorPair[] defaultEntries = new NamedColorPair[] { defaultEntry };

	private int weight;
	/* base color count */
	private int lowCount;
	/* variation count */
	private int highCount;

	/*
	 * populate color tuples by parsing color_file
	 */
	public ColorScheme(String color_file) {
		names = new ArrayList<String>();

		try {

			/* parse the color definition file */
			Map<String, String> color_map = ColorParser.parseMap(color_file);
			/** parse variation count */
			int var_count = Integer.parseInt(color_map.get(strings[5]));
			/* clean-up the map */
			color_map.remove(strings[7]);

			weight = 1;
			if (color_map.containsKey(strings[9])) {
				weight = (int) Float.parseFloat(color_map.get(strings[4]));
				color_map.remove(strings[4]);
			}

			// parse data count
			int data_count = color_map.size() + 1;
			/** base color count */
			lowCount = data_count - var_count;
			highCount = data_count - lowCount;

			if (!(highCount >= 0 && lowCount >= 0)) {
				Log.logger.error(strings[1]);
				return;
			}

			assert (lowCount + highCount == data_count);

			int count = 0;
			entries = new NamedColorPair[lowCount];
			names.clear();

			for (Map.Entry<String, String> entry : color_map.entrySet()) {

				/** check if we have an index to name definition */
				if (NumberChecker.isNumber(entry.getKey())) {

					int coord = Integer.parseInt(entry.getKey());

					/** pad with null entries */
					if (coord >= names.size()) {
						for (int i = names.size(); i <= coord; i++) {
							names.add(null);
						}
					}

					names.set(Integer.parseInt(entry.getKey()), entry.getValue());
					continue;
				}

				count++;
				String name = entry.getKey().toString();
				Color color = ColorParser.parse(entry.getValue().toString());
				entries[count % lowCount] = new NamedColorPair(name, color);
			}

		} catch (FileNotFoundException e) {
			if (Log.logger != null) {
				Log.logger.error(e.toString());
			}
		}
	}

	public ColorScheme() {
		lowCount = 1;
		highCount = 1;
		entries = defaultEntries;
		names = new ArrayList<String>();
		names.add(defaultEntry.getName());
	}

	public int getWeight() {
		return weight;
	}

	/*
	 * return name that corresponds to index
	 */
	public String getName(int i) {
		return (names == null || names.get(i) == null) ? strings[2] : names.get(i);
	}

	/*
	 * return color object that corresponds to the name at the index
	 */
	public Color getColor(int i) {

		if (names.isEmpty()) {
			return defaultColor;
		}
		i = i % names.size();

		final String target = names.get(i) != null ? names.get(i).toUpperCase() : strings[6];

		for (int count = 0; count < entries.length; count++) {

			if (target.equals(entries[count].getName().toUpperCase())) {
				return entries[count].getColor();
			}
		}

		return defaultColor;
	}

	/**
	 * Gets the color by name.
	 *
	 * @param target the name
	 * @return the color by name
	 */
	public Color getColorByName(String target) {
		if (entries == null) {
			return null;
		}

		for (int count = 0; count < entries.length; count++) {

			if (entries[count].getName().toUpperCase().equals(target.toUpperCase())) {
				return entries[count].getValue();
			}
		}

		Log.logger.error(new StringBuilder(strings[0]).append(target).append(strings[8]).toString());
		return defaultColor;
	}

	/**
	 * Returns <code>true</code> if all channels match the default color.
	 *
	 * @return <code>true</code> if the channels match the default color,
	 *         <code>false</code> otherwise
	 */
	public static boolean matchesColor(int r, int g, int b, int a) {
		return (r == defaultColor.getRed() && g == defaultColor.getGreen() && b == defaultColor.getBlue()
				&& a == defaultColor.getAlpha());
	}

	/**
	 * <code>isDefaultColor</code> checks if the color is missing or equals the
	 * default color
	 *
	 * @param color the color to check
	 * @return <code>true</code> if this is the default color, <code>false</code>
	 *         otherwise
	 */
	public static boolean isDefaultColor(Color color) {
		if (color == null) {
			return true;
		}

		return matchesColor(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
	}

	public int getLowCount() {
		return lowCount;
	}

	public int getHighCount() {
		return highCount;
	}
}
