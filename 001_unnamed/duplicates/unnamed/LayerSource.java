/*
 * Supplies a feature whose key and label come from a two-entry string table built once by the
 * static initializer. Geometry is looked up by position in the inherited history: a PickResult2
 * entry gives its node's position and any other entry gives null. Targets are accepted only when
 * they are PickResult2 instances with a non-null path.
 */
package unnamed;

import geometry.Point3;

public class LayerSource extends Feature {
	@Override
	public LocalizedString getKey() {
		return new LocalizedString(strings[0]);
	}

	@Override
	public String getLabel() {
		return strings[1];
	}

	public Point3 getGeometry(int index) {
		Item2 item = history.get(index);
		return item instanceof PickResult2 ? ((PickResult2) item).getNode().getPosition() : null;
	}

	@Override
	public boolean acceptsTarget(Object obj) {
		if (obj instanceof PickResult2) {
			PickResult2 r = (PickResult2) obj;
			return r.getPath() != null;
		}
		return false;
	}

	private static final String[] strings;
	// Decodes the packed string table
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 37;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				// Each character is XORed with 27 combined with a mask chosen by its index modulo
				// 7, so the mask pattern repeats every seven characters.
				switch (j % 7) {
					case 0:
						mask = 83;
						break;
					case 1:
						mask = 120;
						break;
					case 2:
						mask = 27;
						break;
					case 3:
						mask = 80;
						break;
					case 4:
						mask = 96;
						break;
					case 5:
						mask = 89;
						break;
					default:
						mask = 8;
						break;
				}
				chars[j] = (char) (chars[j] ^ (27 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) >= packedLength) {
				break;
			}
			// The character right after a chunk gives the next chunk's length, and the increment
			// at the top of the loop steps past it.
			chunkLength = packed.charAt(pos);
		}
		strings = decoded;
	}
}
