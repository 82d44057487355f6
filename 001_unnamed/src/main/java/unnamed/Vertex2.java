/*
 * Holds a vertex's id and coordinates together with search state (cost, visited) and four
 * neighbour links. A static initializer fills a five-entry string table that toString interleaves
 * with the field values.
 */
package unnamed;

/********************************************************************
 *
 * Vertex for graph algorithms
 *
 *
 ********************************************************************
 */
class Vertex2
{
	//data
	int id;
	double x;
	double y;

	//for graph algorithms
	double cost;
	/**
	 * Search flag, false after construction.
	 */
	boolean visited;
	
	/**
	 * Links along a sequence; both start null.
	 */
	Vertex2 prev;
	Vertex2 next;

	/**
	 * Vertical neighbour links, also null after construction.
	 */
	Vertex2 top;
	Vertex2 bottom;

	/**
	 * Indexes 0 to 4 are read by toString, so the table must hold five entries.
	 */
	private static final String[] strings;

	// Decodes the string table used by toString().
	static {
		// Fills decoded one entry per chunk and assigns it to strings when the loop ends.
		String[] decoded = new String[5];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		outer: while (true) {
			int key = 115;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				int mode = pass;
				int passCopy = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				int limit = charCount;
				char[] buffer = chars;
				int keyCopy = key;
				int decoding;
				if (charCount <= 1) {
					decoding = 0;
				} else {
					decoding = 1;
				}
				while (true) {
					if (decoding != 0) {
						int remaining = limit;
						char[] current = buffer;
						int keyValue = keyCopy;
						limit = remaining;
						if (remaining <= charIndex) {
							String value = new String(buffer).intern();
							int end = limit;
							switch (mode) {
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										break;
									}
									strings = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										continue outer;
									}
									encoded = "";
									encodedLength = "".length();
									chunkLength = '\b';
									position = -1;
									break;
							}
							key = 26;
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							pass = 0;
							break;
						}
						decoding = 0;
						continue;
					}
					int mask = keyCopy;
					char[] target = buffer;
					int slot = charIndex;
					while (true) {
						char[] out = target;
						int slotIndex = slot;
						int maskValue = mask;
						char ch = target[slot];
						int shift;
						switch (charIndex % 7) {
							case 0:
								shift = 79;
								break;
							case 1:
								shift = 108;
								break;
							case 2:
								shift = 117;
								break;
							case 3:
								shift = 96;
								break;
							case 4:
								shift = 51;
								break;
							case 5:
								shift = 20;
								break;
							default:
								shift = 125;
								break;
						}
						out[slotIndex] = (char) (ch ^ (maskValue ^ shift));
						charIndex++;
						if (keyCopy != 0) {
							decoding = 1;
							break;
						}
						mask = keyCopy;
						target = buffer;
						slot = keyCopy;
					}
				}
			}
		}
	}

	Vertex2(int nid, double nx, double ny){
		id=nid;
		x=nx;
		y=ny;

		prev=null;
		next=null;

		// Double.MIN_VALUE is the smallest positive double, so cost starts just above zero rather
		// than at a large negative value.
		cost=Double.MIN_VALUE;
		top=null;
		bottom=null;

		visited=false;
}

	@Override
	public String toString(){

		// Null prev or next links are printed as "null" by StringBuilder.append.
		StringBuilder sb= new StringBuilder();
		String[] strings = Vertex2.strings;
		sb.append(strings[1]).append(id).append(strings[2]).append(x).append(strings[4]).append(y).append(strings[3]).append(prev).append(strings[0])
				.append(next);
		return sb.toString();
	}
}
