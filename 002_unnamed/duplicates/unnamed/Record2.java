/*
 * Holds one Number per column name of a DataTable2 and prints them as name/value pairs. toString
 * places the pairs between an opening text and a closing text, puts a separator between pairs and
 * a joining text between each name and its value. These four texts come from TO_STRING_PARTS,
 * which is built once when the class loads.
 */
package unnamed;

public class Record2 {
	final Number[] values;
	final DataTable2 table;
	private static final String[] TO_STRING_PARTS;

	static {
		// unpacks the texts used by toString from two packed literals
		String[] decoded = new String[4];
		// Each chunk begins one character after the end of the previous one. Its length is read
		// from the character just after the previous chunk. When the first literal runs out, the
		// loop switches to a second literal with salt 74 and a first length of 3, then stops once
		// that one ends.
		int count = 0;
		String packed = "";
		int chunkLength = 2;
		int position = -1;
		int salt = 124;
		boolean secondPart = false;
		while (true) {
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			decoded[count++] = decode(chunk, salt);
			if ((position += chunkLength) < packed.length()) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			chunkLength = 3;
			position = -1;
			salt = 74;
			secondPart = true;
		}
		TO_STRING_PARTS = decoded;
	}

	private static String decode(String chunk, int salt) {
		// Each character is XORed with the salt combined with a key that cycles through seven
		// fixed values by index, so index 7 reuses the key of index 0. The result is interned.
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 27;
				break;
			case 1:
				key = 57;
				break;
			case 2:
				key = 120;
				break;
			case 3:
				key = 101;
				break;
			case 4:
				key = 121;
				break;
			case 5:
				key = 51;
				break;
			default:
				key = 99;
				break;
			}
			chars[i] = (char) (chars[i] ^ (salt ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public Record2(DataTable2 table) {
		this.table = table;
		this.values = new Number[table.names.size()];
	}

	public Number getValueByName(String name) {
		return values[table.names.indexOf(name)];
	}

	/**
	 * The argument indexes the values array, which means it is a column position in table.names,
	 * not a row.
	 */
	public Number getValueAt(int row) {
		return values[row];
	}

	@Override
	public String toString() {
		StringBuffer sb=new StringBuffer(table.bufferSize);
		sb.append(TO_STRING_PARTS[0]);
		for (int x = 0; x < table.getItemCount(); x++) {
			// A separator goes only between pairs, so three names produce two separators.
			if (x > 0) {
				sb.append(TO_STRING_PARTS[1]);
			}
			sb.append(table.names.get(x));
			sb.append(TO_STRING_PARTS[2]);
			sb.append(values[x]);
		}
		sb.append(TO_STRING_PARTS[3]);
		return sb.toString();
	}

}
