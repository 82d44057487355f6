package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ResourceLocator {

	private static final String[] urlParts;

	public static URL findResource(String name) throws IOException {
		URL localCopy = ClassLoader.getSystemResource(name);
		try {
			if(localCopy == null)
				return new URL(urlParts[0], urlParts[1], name);

			return localCopy;
		} catch(IOException e) {
			throw passThrough(e);
		}
	}

	public static InputStream openResource(String name) throws IOException {
		InputStream stream = ClassLoader.getSystemResourceAsStream(name);
		try {
			if(stream == null)
				return new FileInputStream(name);

			return stream;
		} catch(IOException e) {
			throw passThrough(e);
		}
	}

	// XOR-decodes the packed string constants
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0004';
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int length = chars.length;
			int index = 0;
			boolean checkEnd = length > 1;
			while (true) {
				if (!checkEnd) {
					int key;
					switch (index % 7) {
						case 0:
							key = 68;
							break;
						case 1:
							key = 20;
							break;
						case 2:
							key = 43;
							break;
						case 3:
							key = 42;
							break;
						case 4:
							key = 31;
							break;
						case 5:
							key = 16;
							break;
						default:
							key = 67;
							break;
					}
					chars[index] = (char) (chars[index] ^ (8 ^ key));
					index++;
					checkEnd = true;
					continue;
				}
				if (length <= index)
					break;
				checkEnd = false;
			}
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			urlParts = decoded;
			break;
		}
	}

	private static IOException passThrough(IOException e) {
		return e;
	}

}
