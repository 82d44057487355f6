package unnamed;

import java.io.IOException;
import java.util.Scanner;

public class ShellQuery {

	public static String readOutput() throws IOException {
		String result = null;
		try {
			Process process = Runtime.getRuntime().exec(new String[] { ShellQuery.strings[1], ShellQuery.strings[3], ShellQuery.strings[2], ShellQuery.strings[0] });
			process.getOutputStream().close();

			Scanner scanner = new Scanner(process.getInputStream());
			scanner.next();
			result = scanner.next();
			scanner.close();
		} catch (Exception e) {
			Log.logger.error(e);
		}
		return result;
	}

	private static final String[] strings;

	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\f';
		int key = 29;
		boolean lastPart = false;
		int position = -1;
		// Strings are stored as length-prefixed chunks in two parts; every character is
		// XOR-masked with the part key and a rotating seven-entry table.
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 14;
						break;
					case 1:
						mask = 115;
						break;
					case 2:
						mask = 80;
						break;
					case 3:
						mask = 55;
						break;
					case 4:
						mask = 22;
						break;
					case 5:
						mask = 67;
						break;
					default:
						mask = 40;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
			} else if (lastPart) {
				break;
			} else {
				packed = "";
				packedLength = "".length();
				chunkLength = '\u0003';
				key = 120;
				position = -1;
				lastPart = true;
			}
		}
		strings = decoded;
	}
}
