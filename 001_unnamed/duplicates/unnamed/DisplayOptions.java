package unnamed;

import geometry.Point3fExt;

import java.util.Iterator;
import java.util.Map;

/**
* Display options parsed from an option string of key/value entries.
*/
public class DisplayOptions {

private byte mode = AppSettings.MODE_DEFAULT;
private double scaleX = 0.0;
private double scaleY = 0.0;
private Point3fExt offset;
private boolean hasMode = false;
private boolean hasScaleX = false;
private boolean hasScaleY = false;
private boolean hasOffset = false;
private boolean valid;
private static final String[] STRINGS;

// builds the string table from the encoded data
static {
	String[] decoded = new String[8];
	int count = 0;
	String data = "";
	int dataLength = "".length();
	char chunkLength = '\u000e';
	int pos = -1;
	while (true) {
		decoded[count++] = decode(data.substring(++pos, pos + chunkLength), 105);
		if ((pos += chunkLength) >= dataLength)
			break;
		chunkLength = data.charAt(pos);
	}
	data = "";
	dataLength = "".length();
	chunkLength = '\n';
	pos = -1;
	while (true) {
		decoded[count++] = decode(data.substring(++pos, pos + chunkLength), 53);
		if ((pos += chunkLength) >= dataLength)
			break;
		chunkLength = data.charAt(pos);
	}
	STRINGS = decoded;
}

private static String decode(String chunk, int key) {
	char[] chars = chunk.toCharArray();
	int index = 0;
	do {
		int mask;
		switch (index % 7) {
			case 0:
				mask = 18;
				break;
			case 1:
				mask = 93;
				break;
			case 2:
				mask = 17;
				break;
			case 3:
				mask = 109;
				break;
			case 4:
				mask = 123;
				break;
			case 5:
				mask = 33;
				break;
			default:
				mask = 125;
				break;
		}
		chars[index] = (char) (chars[index] ^ (key ^ mask));
		index++;
	} while (index < chars.length);
	return new String(chars).intern();
}

public DisplayOptions(String options) {
	valid = parse(options);
}

/**
* Reads each option entry; returns false if any key is not recognized.
*/
private boolean parse(String options) {
	VoxelGridBuilder.isQuiet();
	// options may be empty
	if(options == null || "".equals(options))
		return true;

	ConfigMap map = LineDrawer.parseOptions(options);
	boolean valid = true;
	if (map == null)
		return valid;

	Iterator iterator = map.entries().iterator();
	while (iterator.hasNext()) {
		Map.Entry entry = (Map.Entry) iterator.next();
		String key = (String) entry.getKey();
		String value = (String) entry.getValue();
		String lowerKey = key.toLowerCase();
		if (lowerKey.equals(STRINGS[6])) {
			this.hasMode = true;
			if (value.equals(STRINGS[0]))
				mode = AppSettings.MODE_PRIMARY;
			else if (value.equals(STRINGS[7]))
				mode = AppSettings.MODE_SECONDARY;
			else if (value.equals(STRINGS[5]))
				mode = AppSettings.MODE_TERTIARY;
			else
				mode = AppSettings.MODE_DEFAULT;
		} else if (lowerKey.equals(STRINGS[2])) {
			this.scaleX = Float.parseFloat(value);
			this.hasScaleX = true;
		} else if (lowerKey.equals(STRINGS[1])) {
			this.scaleY = Float.parseFloat(value);
			this.hasScaleY = true;
		} else if (lowerKey.equals(STRINGS[3])) {
			// three space separated values; the first is negated, the last two are swapped
			String[] vals = value.split(" ");
			float x = -Float.parseFloat(vals[0].trim());
			float z = Float.parseFloat(vals[2].trim());
			float y = Float.parseFloat(vals[1].trim());
			offset = new Point3fExt(x,z,y);
			hasOffset = true;
		} else {
			valid = false;
		}
	}

	return valid;
}

public byte getMode() {
	return mode;
}

public double getScaleX() {
	return scaleX;
}

public double getScaleY() {
	return scaleY;
}

public Point3fExt getOffset() {
	return offset;
}

public boolean hasMode() {
	return hasMode;
}

public boolean hasScaleX() {
	return hasScaleX;
}

public boolean hasScaleY() {
	return hasScaleY;
}

public boolean hasOffset() {
	return hasOffset;
}

/**
* True if the mode is one of the three non-default modes.
*/
public boolean isModeSupported() {
	return mode == AppSettings.MODE_PRIMARY ||
	       mode == AppSettings.MODE_SECONDARY ||
	       mode == AppSettings.MODE_TERTIARY;
}

/**
* False if the options contained a key that was not recognized.
*/
public boolean isValid() {
	return valid;
}
}
