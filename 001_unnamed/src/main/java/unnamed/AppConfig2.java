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
	public static final int DEFAULT_PORT = 18;

	// --- Global tuning knobs ---
	public static float fontScale = (float) 0.005;
	public static double thresholdA = 0.01d;
	public static double thresholdB = 0.5d;
	public static double thresholdC = 0.2d;
	public static double thresholdD = 0.5d;
	private static final String[] strings;

	// --- Flags & runtime state ---
	public static boolean active = true;
	public static String[] tokens;
	public static ConfigMap settings;
	public static ConfigMap source = new ConfigMap();

	static {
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

	public static void load(ConfigMap data) {
		AppConfig2.source = data;

		if (AppConfig2.source.containsKey(strings[6])) {
			if (settings == null) {
				settings = new ConfigMap();
			}
			ConfigMap config = settings;
			String[] keyList = ((String) data.get((Object) strings[15])).split("");
			config.put(strings[12], keyList);
		}

		if (AppConfig2.source.containsKey(strings[27])) {
			if (settings == null) {
				settings = new ConfigMap();
			}
			settings.parse2((String) data.get((Object) strings[7]));
		}

		if (AppConfig2.source.containsKey(strings[20])) {
			if (settings == null) {
				settings = new ConfigMap();
			}
			String raw = (String) data.get((Object) strings[25]);
			if (raw != null) {
				ArrayList assignments = ConfigParser.parseNested(raw);
				settings.put(strings[23], assignments);
			}
		}

		if (AppConfig2.source.containsKey(strings[33])) {
			ConfigMap root = ConfigParser.parseTree((String) data.get((Object) strings[1]));
			settings.put(strings[4], root);
		}

		if (AppConfig2.source.containsKey(strings[31])) {
			settings.put((Object) strings[24], (Object) (String) data.get((Object) strings[34]));
		}

		if (AppConfig2.source.containsKey(strings[5])) {
			tokens = ((String) data.get((Object) strings[9])).split("");
		}

		if (AppConfig2.source.containsKey(strings[32])) {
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
		AppConfig2.active = data.getBoolean(strings[0], true);
	}

	public static String[] getNames() {
		if (settings == null) return null;
		return (String[]) settings.get((Object) strings[35]);
	}

	public static int getPort() {
		if (settings == null) return DEFAULT_PORT;
		if (settings.containsKey(strings[29])) {
			return Integer.parseInt((String) settings.get((Object) strings[26]));
		}
		return DEFAULT_PORT;
	}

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

	@SuppressWarnings("unchecked")
	public static ArrayList<ConfigMap> getItems() {
		if (settings == null) return null;
		return (ArrayList<ConfigMap>) settings.get((Object) strings[8]);
	}

	public static ConfigMap getConfig() {
		if (settings == null) return null;
		return (ConfigMap) settings.get((Object) strings[28]);
	}

}
