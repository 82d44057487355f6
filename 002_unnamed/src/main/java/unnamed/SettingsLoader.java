/*
 * Holds process-wide settings in static fields, seeded with defaults in the static initializer and
 * overwritten by load from a PropertyMap. Every key used for lookup is an entry of the strings
 * table built once at class initialization. load keeps the given map as input and copies selected
 * values into config or the numeric fields. The getters read config afterwards, returning null,
 * true or 18 until a config exists. load must therefore run before the getters report anything but
 * those defaults.
 */
package unnamed;

import java.util.ArrayList;

public class SettingsLoader {
	public static float threshold;
	public static double ratio, ratioHigh, ratioLow, ratioMid;
	public static PropertyMap config;
	public static PropertyMap input;
	public static String[] tokens;
	public static boolean enabled;

static {
	// decodes the string table whose entries are used as lookup keys below
	String[] ds = new String[0x25];
	int fc = 0;
	String dsx = "";
	int ax = dsx.length();
	char bx = 0x11;
	int cx = 0xFFFFFFFF;

	outer:
	while(true){
		int d2 = 0x6A;
		cx++;
		String sx = dsx.substring(cx, cx + bx);
		int test = 0xFFFFFFFF;

		while(true){
			char[] arr = sx.toCharArray();

			int len = arr.length;
			int index = 0;

			// the first char is always decoded, the rest while any remain
			do{
				char result = arr[index];
				int keyByte = switch(index % 0x7){
					case 0x0 -> 0x6;
					case 0x1 -> 0x18;
					case 0x2 -> 0x48;
					case 0x3 -> 0x21;
					case 0x4 -> 0x1;
					case 0x5 -> 0x79;
					default -> 0x20;
				};

				result ^= (char)(d2 ^ keyByte);

				arr[index] = result;
				index++;
			}while(index < len);

			String res = new String(arr).intern();

			switch(test){
				case 0:
					ds[fc++] = res;
					cx += bx;
					if(cx >= ax){
						break outer;
					}
					bx = dsx.charAt(cx);
					break;
				default:
					ds[fc++] = res;
					cx += bx;
					if(cx < ax){
						bx = dsx.charAt(cx);
						continue outer;
					}
					dsx = "";
					ax = dsx.length();
					bx = 0x0C;
					cx = 0xFFFFFFFF;
					break;
			}

			d2 = 0x19;
			cx++;
			sx = dsx.substring(cx, cx + bx);
			test = 0;
		}
	}

	// Defaults that stay in force for any field whose key is absent from the map given to load.
	SettingsLoader.threshold = 0.005F;
	SettingsLoader.ratio = 0.01D;
	SettingsLoader.ratioHigh = 0.5D;
	SettingsLoader.ratioLow = 0.2D;
	SettingsLoader.ratioMid = 0.5D;
	SettingsLoader.enabled = true;
	SettingsLoader.input = new PropertyMap();

	// strings ends up with 0x25 = 37 entries. load and the getters index it only in the range 0x00
	// to 0x24.
	strings = ds;
}

private static final String[] strings;

public static void load(final PropertyMap map){
	// input is replaced on each call, so later reads go to the newest map. config persists and
	// accumulates across calls.
	final PropertyMap props = SettingsLoader.input = map;

	// Throughout load, the key tested for presence and the key whose value is read are different
	// table entries, for example 0x1B and 0x1D here.
	if(props.containsKey(SettingsLoader.strings[0x1B])){
		if(SettingsLoader.config == null){
			SettingsLoader.config = new PropertyMap();
		}

		final String arg = (String) SettingsLoader.input.get(SettingsLoader.strings[0x1D]);
		final String sx = SettingsLoader.strings[0x21];
		// split("") yields one string per character: "abc" becomes ["a", "b", "c"].
		final String[] arr = arg.split("");

		SettingsLoader.config.put(sx, arr);
	}

	if(props.containsKey(SettingsLoader.strings[0x02])){
		if(SettingsLoader.config == null){
			SettingsLoader.config = new PropertyMap();
		}

		final String str = (String) SettingsLoader.input.get(SettingsLoader.strings[0x00]);

		SettingsLoader.config.parse2(str);
	}

	if(props.containsKey(SettingsLoader.strings[0x04])){
		if(SettingsLoader.config == null){
			SettingsLoader.config = new PropertyMap();
		}

		String str = (String) SettingsLoader.input.get(SettingsLoader.strings[0x0D]);

		if(str != null){
			final ArrayList<PropertyMap> list = TextParser.parseConfigList(str);
			final String sx = SettingsLoader.strings[0x1C];

			SettingsLoader.config.put(sx, list);
		}
	}

	// Unlike the branches above, this one and the next do not create config, so it must already
	// exist from an earlier branch or an earlier call.
	if(props.containsKey(SettingsLoader.strings[0x0E])){
		final String str = (String) SettingsLoader.input.get(SettingsLoader.strings[0x1E]);
		final PropertyMap configMap = TextParser.parseConfigNode(str);

		SettingsLoader.config.put(SettingsLoader.strings[0x18], configMap);
	}

	if(props.containsKey(SettingsLoader.strings[0x12])){
		SettingsLoader.config.put((Object) SettingsLoader.strings[0x13], (Object) (String) SettingsLoader.input.get(SettingsLoader.strings[0x10]));
	}

	if(props.containsKey(SettingsLoader.strings[0x20])){
		final String arg = (String) SettingsLoader.input.get(SettingsLoader.strings[0x16]);
		final String[] arr = arg.split("");

		SettingsLoader.tokens = arr;
	}

	if(props.containsKey(SettingsLoader.strings[0x1A])){
		// The stored value must be a Double. A missing value unboxes null and throws
		// NullPointerException, and any other type throws ClassCastException. The same holds for
		// the ratio branches below.
		final double thresh = (Double) SettingsLoader.input.get(SettingsLoader.strings[0x05]);

		SettingsLoader.threshold = (float) thresh;
	}

	if(props.containsKey(SettingsLoader.strings[0x11])){
		SettingsLoader.ratio = (Double) SettingsLoader.input.get(SettingsLoader.strings[0x0F]);
	}

	if(props.containsKey(SettingsLoader.strings[0x06])){
		SettingsLoader.ratioHigh = (Double) SettingsLoader.input.get(SettingsLoader.strings[0x08]);
	}

	if(props.containsKey(SettingsLoader.strings[0x19])){
		SettingsLoader.ratioLow = (Double) SettingsLoader.input.get(SettingsLoader.strings[0x24]);
	}

	if(props.containsKey(SettingsLoader.strings[0x0B])){
		SettingsLoader.ratioMid = (Double) SettingsLoader.input.get(SettingsLoader.strings[0x03]);
	}

	// Read on every call with a default of true, so a map lacking this key resets enabled to true.
	SettingsLoader.enabled = SettingsLoader.input.getBoolean(SettingsLoader.strings[0x23], true);
}

/**
 * Returns null both when load never created config and when config lacks the key.
 */
public static String[] getEntries(){
	if(SettingsLoader.config == null){
		return null;
	}

	final String token = SettingsLoader.strings[0x0A];

	return (String[]) SettingsLoader.config.get(token);
}

/**
 * Returns 18, the same value as DEFAULT_TIMEOUT, unless config holds the key. Integer.parseInt
 * then throws NumberFormatException on non-numeric text, and a missing value under the read key
 * throws too.
 */
public static int getTimeout() {
	if(SettingsLoader.config == null){
		return 0x12;
	}

	final String str = SettingsLoader.strings[0x1F];

	if(SettingsLoader.config.containsKey(str)){
		final String val = (String) SettingsLoader.config.get(SettingsLoader.strings[0x22]);

		return Integer.parseInt(val);
	}

	return 0x12;
}

/**
 * Returns false only when the stored text equals table entry 0x01, ignoring case. In every other
 * case, including no config, it returns true.
 */
public static boolean isEnabled(){
	if(SettingsLoader.config == null){
		return true;
	}

	final String str = SettingsLoader.strings[0x15];

	if(SettingsLoader.config.containsKey(str)){
		final String sx = SettingsLoader.strings[0x17];
		final String arg = (String) SettingsLoader.config.get(sx);
		final String st = SettingsLoader.strings[0x01];

		return !arg.equalsIgnoreCase(st);
	}

	return true;
}

public static String getName() {
	if(SettingsLoader.config == null){
		return null;
	}

	final String tok = SettingsLoader.strings[0x07];

	return (String) SettingsLoader.config.get(tok);
}

public static String getType() {
	if(SettingsLoader.config == null){
		return null;
	}

	final String tok = SettingsLoader.strings[0x0C];

	return (String) SettingsLoader.config.get(tok);
}

public static ArrayList<PropertyMap> getItems(){
	if(SettingsLoader.config == null){
		return null;
	}

	final String tok = SettingsLoader.strings[0x14];

	return (ArrayList<PropertyMap>) SettingsLoader.config.get(tok);
}

public static PropertyMap getChild(){
	if(SettingsLoader.config == null){
		return null;
	}

	final String tok = SettingsLoader.strings[0x09];

	return (PropertyMap) SettingsLoader.config.get(tok);
}

public static final int KIND_NONE = 0x0;
public static final int KIND_ONE = 0x1;
public static final int KIND_TWO = 0x2;
public static final int KIND_THREE = 0x3;
public static final int KIND_FOUR = 0x4;

public static final int DEFAULT_TIMEOUT = 0x12;
}
