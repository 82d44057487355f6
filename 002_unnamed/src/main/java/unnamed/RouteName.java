package unnamed;

import geometry.Point22;

public class RouteName {
	public String rawValue;
	public String baseName;
	public boolean hasFlagD;
	public boolean hasFlagE;
	public boolean hasFlagF;
	public int variant; // -1 if none, otherwise 1 or 2
	public int number;
	public boolean hasFlagG;
	public boolean hasFlagH;
	public String displayName;
	public boolean hasFlagK;

	private static int[] cache;
	private static final String[] strings;
	static {
		// Decodes the string table
		final String[] decoded = new String[34];
		final int[] cacheValues = new int[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		RouteName.setCache(cacheValues);
		char partLength = 5;
		int pos = -1;
		int seed = 78;
		boolean lastPart = false;

		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 'S';
					break;
				case 1:
					key = '1';
					break;
				case 2:
					key = '8';
					break;
				case 3:
					key = 'E';
					break;
				case 4:
					key = 6;
					break;
				case 5:
					key = 'b';
					break;
				default:
					key = 36;
					break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();

			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}

			data = "";
			dataLength = "".length();
			partLength = 5;
			pos = -1;
			seed = 70;
			lastPart = true;
		}

		strings = decoded;
	}

	public RouteName(String rawName) {
		this.rawValue = rawName;

		// Parse Flags
		this.hasFlagD = rawValue.contains(strings[14]);
		this.hasFlagE = rawValue.contains(strings[4]);
		this.hasFlagF = rawValue.contains(strings[20]);

		// Parse Variants
		this.variant = -1;
		if (rawValue.contains(strings[26])) {
			this.variant = 1;
		}
		if (rawValue.contains(strings[31])) {
			this.variant = 2;
		}

		// Parse Number
		this.number = parseSuffixNumber(rawValue);

		// Parse Markers
		this.hasFlagG = rawValue.contains(strings[13]);
		this.hasFlagH = rawValue.contains(strings[30]);

		// Extract Base Name
		this.baseName = stripKnownMarkers(rawValue);
		this.displayName = stripMarkers(rawValue, true, false);
		this.hasFlagK = rawValue.contains(strings[5]);
	}

	/**
	 * Parses the number that follows the number marker. Returns -1 if the
	 * marker is absent.
	 */
	public static int parseSuffixNumber(String input) {
		int num = -1;
		String numStr = "";
		if (input.contains(strings[6])) {
			String[] parts = input.split(strings[2]);
			String afterPrefix = parts[1];
			numStr = afterPrefix.split(strings[15])[0];

			num = Integer.parseInt(numStr);
		}
		return num;
	}

	/**
	 * Extracts the number marker together with the token that follows it.
	 * Returns an empty string if not found.
	 */
	public static String extractPrefix(String input) {
		String prefix = "";
		if (input.contains(strings[1])) {
			String[] parts = input.split(strings[16]);
			String afterPrefix = parts[1];
			String token = afterPrefix.split(strings[10])[0];

			prefix = strings[6] + token + "";
		}
		return prefix;
	}

	/**
	 * Strips known markers from a name.
	 */
	public static String stripMarkers(String input, boolean keepB, boolean keepAll) {
		String result = input;

		// Always strip these
		result = result.replace(strings[28], "");
		result = result.replace(strings[18], "");

		// Strip these unless keeping
		if (!keepB) {
			result = result.replace(strings[22], "");
			result = result.replace(strings[0], "");
		}

		// Strip the numbered part unless keeping all
		if (!keepAll) {
			String toStrip = extractPrefix(input);
			result = result.replace(toStrip, "");
		}

		return result;
	}

	/**
	 * Strips all known markers from a name to get the base name.
	 */
	public static String stripKnownMarkers(String input) {
		String prefix = extractPrefix(input);

		String result = input.replace(strings[13], "");
		result = result.replace(strings[30], "");
		result = result.replace(strings[26], "");
		result = result.replace(strings[31], "");
		result = result.replace(strings[23], "");
		result = result.replace(strings[17], "");
		result = result.replace(strings[33], "");
		result = result.replace(strings[11], "");
		result = result.replace(strings[29], "");
		result = result.replace(prefix, "");

		return result;
	}

	/**
	 * Builds a full key from components.
	 *
	 * @param baseName  The base name
	 * @param variant   -1 for none, otherwise 1 or 2
	 * @param number    -1 for no number, otherwise the number
	 * @param hasFlagF  Chooses the suffix added after the base name
	 * @param hasFlagD  Adds a marker before the base name
	 * @param hasFlagE  Uses a fixed key instead of the base name
	 * @param hasFlagG  Ensure marker G
	 * @param hasFlagH  Ensure marker H (only without hasFlagD)
	 */
	public static String buildKey(String baseName, int variant, int number,
			boolean hasFlagF, boolean hasFlagD, boolean hasFlagE,
			boolean hasFlagG, boolean hasFlagH) {
		int[] cache = getCache();
		String result = strings[12];

		// 1. Base Name / Name Key
		if (strings[3].equals(baseName)) {
			result += strings[27];
			// 2. Variant
			switch (variant) {
			case 1:
				result += strings[26];
				if (cache != null) {
					break;
				}
				// falls through
			case 2:
				result += strings[31];
				break;
			default:
				break;
			}
			// 3. Number
			if (number != -1) {
				result += strings[6] + String.valueOf(number) + "";
			}

			return result;
		}

		if (hasFlagE) {
			result += strings[25];

			switch (variant) {
			case 1:
				result += strings[26];
				if (cache != null) {
					break;
				}
				// falls through
			case 2:
				result += strings[31];
				break;
			default:
				break;
			}

			if (number != -1) {
				result += strings[6] + String.valueOf(number) + "";
			}

			if (hasFlagG) {
				result += strings[13];
			}

			return result;
		} else {
			if (hasFlagD) {
				result += strings[21];
			}

			result = result + "" + baseName;

			if (!hasFlagD && !baseName.toLowerCase().contains(strings[32])
					&& !baseName.toLowerCase().contains(strings[19])) {
				result = result + (hasFlagF ? strings[20] : strings[8]);
			}

			// 3. Variant
			switch (variant) {
			case 1:
				result += strings[26];
				if (cache != null) {
					break;
				}
				// falls through
			case 2:
				result += strings[31];
				break;
			default:
				break;
			}

			// 4. Number
			if (number != -1) {
				result += strings[6] + String.valueOf(number) + "";
			}

			// 5. Marker G
			if (hasFlagG) {
				result += strings[13];
			}

			// 6. Marker H (Suppressed for Type D)
			if (!hasFlagD && hasFlagH) {
				result += strings[30];
			}

			return result;
		}
	}

	/**
	 * Builds a key using only baseName, variant, and number.
	 */
	public static String buildBaseKey(String baseName, int variant, int number) {
		int[] cache = getCache();
		String result = buildNameKey(baseName);

		switch (variant) {
		case 1:
			result += strings[26];
			if (cache != null) {
				break;
			}
			// falls through
		case 2:
			result += strings[31];
			break;
		default:
			break;
		}

		if (number != -1) {
			result += strings[6] + String.valueOf(number) + "";
		}

		return result;
	}

	/**
	 * Builds the base name key portion. One name maps to a fixed key.
	 */
	public static String buildNameKey(String baseName) {
		if (strings[7].equalsIgnoreCase(baseName)) {
			return strings[9];
		}
		return strings[24] + strings[14] + "" + baseName;
	}

	/**
	 * Looks up a value in the property map, falling back to keys without
	 * variant and number.
	 */
	public static Object lookupValue(PropertyMap properties, String baseName, int variant,
			int number, boolean hasFlagF, boolean hasFlagD, boolean hasFlagE,
			boolean hasFlagG, boolean hasFlagH) {
		// Try full key
		String key = buildKey(baseName, variant, number, hasFlagF, hasFlagD, hasFlagE, hasFlagG, hasFlagH);
		if (properties.containsKey(key)) {
			return properties.get(key);
		}

		// Fallback 1: Strip variant
		key = buildKey(baseName, -1, number, hasFlagF, hasFlagD, hasFlagE, hasFlagG, hasFlagH);
		if (properties.containsKey(key)) {
			return properties.get(key);
		}

		// Fallback 2: Strip variant and number
		key = buildKey(baseName, -1, -1, hasFlagF, hasFlagD, hasFlagE, hasFlagG, hasFlagH);
		if (properties.containsKey(key)) {
			return properties.get(key);
		}

		return null;
	}

	/**
	 * Convenience method to look up value using a RouteName instance.
	 */
	public static Object lookupValueFor(PropertyMap properties, RouteName routeName) {
		return lookupValue(properties, routeName.baseName, routeName.variant, routeName.number,
				routeName.hasFlagF, routeName.hasFlagD, routeName.hasFlagE,
				false, false);
	}

	/**
	 * Looks up the value for the given name and checks whether it falls within
	 * the constraint range.
	 *
	 * @param source     The property map
	 * @param station    The base name to find
	 * @param autoCA     The variant (-1 for none)
	 * @param routeName  The suffix number (-1 if none)
	 * @param startPoint Object containing min/max range (x and y fields)
	 * @return 1 if in range, 0 if not, -1 if an argument or the value is missing
	 */
	public static int matchesRange(PropertyMap source, String station, int autoCA, int routeName, Point22 startPoint) {
		int[] cache = getCache();

		if (source == null || station == null || startPoint == null) {
			return -1;
		}

		Object value = lookupValue(source, station, autoCA, routeName, false,
				false, false, false, false);
		if (value == null) {
			return -1;
		}

		double waypoint = (Double) value;
		String markerKey = buildKey(station, autoCA, routeName, false, false, false, false, false);

		if (ChartConfig.hasMarkerC(markerKey)) {
			double angle = waypoint;
			if (angle < 0) {
				angle += Math.PI;
				if (cache == null) {
					angle -= Math.PI;
				}
			}

			while (angle > Math.PI) {
				angle -= Math.PI;
			}

			if (waypoint > startPoint.x && waypoint < startPoint.y) {
				return 1;
			}
			if (waypoint - Math.PI > startPoint.x && waypoint - Math.PI < startPoint.y) {
				return 1;
			}
			return 0;
		}

		if (waypoint > startPoint.x && waypoint < startPoint.y) {
			return 1;
		}
		return 0;
	}

	public static void setCache(int[] cache) {
		RouteName.cache = cache;
	}

	public static int[] getCache() {
		return cache;
	}
}
