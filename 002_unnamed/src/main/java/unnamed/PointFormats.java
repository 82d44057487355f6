/*
 * Builds RecordList layouts for point records. defaultFormat has integer coordinates, an IRGB
 * colour and a source id. createFormatFull starts with float coordinates, then adds a colour item
 * chosen by code, the attributes from Job.configure, and optional quality, normal and generic
 * items. Item labels come from STRINGS, which the static initializer fills before it resolves
 * FORMAT through FormatDefaults.
 */
package unnamed;

public class PointFormats {
	public final static RecordList FORMAT;
	public final static Class<OctreeV1Codec> OCTREE_CLASS;

	public static RecordList defaultFormat() {
		RecordList format = new RecordList(-1, null);
		// The three items take 12 + 4 + 4 = 20 bytes, which equals LegacyOctreeCodec.RECORD_SIZE.
		format.add(new RecordItem(ItemKind3.COORDS, 3 * Integer.BYTES, FieldKind.XYZ_MM_SIGNED, Options.DEFAULT, STRINGS[4]));
		format.add(new RecordItem(ItemKind3.COLOR_IRGB, 1 * Integer.BYTES, FieldKind.UNSIGNED, Options.DEFAULT, STRINGS[9]));
		format.add(new RecordItem(ItemKind3.SOURCE_ID, 1 * Integer.BYTES, FieldKind.UNSIGNED, Options.DEFAULT, STRINGS[12]));
		return format;
	}

	/**
	 * Builds a point record format without the extra generic field.
	 */
	public static RecordList createFormat(final boolean compact, final int attributeSetcode, final boolean edgeNormals,
			final int pointColorCode) {
		return createFormatFull(compact, attributeSetcode, edgeNormals, false, pointColorCode);
	}

	/**
	 * The coordinates take 3 floats, or 12 bytes. The colour code then picks 1-byte intensity
	 * (0x1), 3-byte RGB (0x3) or 4-byte IRGB (0x4). Code 0x0 and any other code only log an error
	 * and add no colour item.
	 */
	public static RecordList createFormatFull(final boolean compact, final int attributeSetcode,
			final boolean edgeNormals, final boolean skipped, final int pointColorCode) {
		Log.logger.debug(STRINGS[1]);
		RecordList format = new RecordList(-1);
		final String baseDir = AbstractSettingsStore.getBaseDirectory();
		format.add(new RecordItem(ItemKind3.COORDS, 3 * Float.BYTES, FieldKind.XYZ_FLOAT_MOTOR, Options.DEFAULT, STRINGS[7]));
		// without a base directory each case falls through to the next one
		switch (pointColorCode) {
		case 0x1:
			format.add(new RecordItem(ItemKind3.COLOR_INTENSITY, 1, FieldKind.UNSIGNED, Options.DEFAULT, STRINGS[3]));
			if (baseDir != null)
				break;
		case 0x3:
			format.add(new RecordItem(ItemKind3.COLOR_RGB, 3, FieldKind.UNSIGNED, Options.DEFAULT, STRINGS[0]));
			if (baseDir != null)
				break;
		case 0x4:
			format.add(new RecordItem(ItemKind3.COLOR_IRGB, 1 * Integer.BYTES, FieldKind.UNSIGNED, Options.DEFAULT,
					STRINGS[2]));
			if (baseDir != null)
				break;
		case 0x0:
		default:
			Log.logger.error(new StringBuilder(STRINGS[8]).append(pointColorCode).append(STRINGS[10]).toString());
		}
		// The attribute items are added after the colour item and before the optional items, so
		// their place in the record follows that order.
		Job.configure(format, attributeSetcode);
		if ((compact)) {
			// compact adds a single byte of quality.
			format.add(new RecordItem(ItemKind3.QUALITY_V1, 1, FieldKind.UNSIGNED, Options.DEFAULT, STRINGS[5]));
		}
		if (edgeNormals)
			format.add(new RecordItem(ItemKind3.NORMAL, 1 * Integer.BYTES, FieldKind.GENERIC, Options.DEFAULT, STRINGS[11]));
		if (skipped) {
			// This one item uses a raw kind byte of 0 and the six-argument constructor, with null
			// as the last argument.
			format.add(new RecordItem((byte) 0, 1 * Integer.BYTES, FieldKind.GENERIC, Options.DEFAULT, STRINGS[6], null));
		}
		return format;
	}

	private final static String[] STRINGS;

	static {
		// Fills the 13 label slots from two literals. Each literal holds parts whose lengths are
		// given in-line, and each part is XOR-ed per character with the seed and a
		// position-modulo-7 key.
		String[] decoded = new String[13];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = 3;
		int pos = -1;
		int seed = 28;
		boolean secondPart = false;

		while (true) {
			pos++;
			// The first part's length is fixed: 3 in the first literal and 6 in the second.
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			// the first character is decoded before the length check
			do {
				int key;
				switch (j % 7) {
				case 0:
					key = 101;
					break;
				case 1:
					key = 21;
					break;
				case 2:
					key = 80;
					break;
				case 3:
					key = 31;
					break;
				case 4:
					key = 54;
					break;
				case 5:
					key = 19;
					break;
				default:
					key = 7;
					break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ key));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			// After a part, the character at pos gives the next part's length. The pos++ at the
			// top of the loop then steps past that character.
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			// When the first literal is used up, decoding moves to the second one with seed 16.
			// The loop stops once that one is used up too.
			data = "";
			dataLength = data.length();
			partLength = 6;
			pos = -1;
			seed = 16;
			secondPart = true;
		}
		STRINGS = decoded;
		// This has to follow the STRINGS assignment, because defaultFormat reads STRINGS for its
		// labels.
		FORMAT = FormatDefaults.resolve(defaultFormat(), 0, OctreeV1Codec.class)[0].getFormat();
		OCTREE_CLASS = OctreeV1Codec.class;
	}

}
