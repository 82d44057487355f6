package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter3 implements FilenameFilter {

	private final boolean alternate;

	ExtensionFilter3(boolean alternate) {
		this.alternate = alternate;
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(alternate ? extensions[1] : extensions[0]);
	}

	private static final String[] extensions;

	static {

		String[] strs = new String[2];
		int strs_idx = 0;
		String data = "";
		int length = data.length();
		char partLength = '\u0004';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int idx = 0;
			// decode each character with the key and a position dependent mask
			do {
				int mask;
				switch (idx % 7) {
				case 0:
					mask = 75;
					break;
				case 1:
					mask = 114;
					break;
				case 2:
					mask = 33;
					break;
				case 3:
					mask = 31;
					break;
				case 4:
					mask = 71;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 113;
					break;
				}
				chars[idx] = (char) (chars[idx] ^ (85 ^ mask));
				idx++;
			} while (idx < chars.length);
			strs[strs_idx++] = new String(chars).intern();
			if ((pos += partLength) < length) {
				partLength = data.charAt(pos);
				continue;
			}
			break;
		}
		extensions = strs;

	}
}
