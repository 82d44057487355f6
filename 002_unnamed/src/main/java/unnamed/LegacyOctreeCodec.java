/*
 * A codec for fixed 20-byte records that delegates parsing, writing and iteration to Vec3Reader.
 * It reports no normals, no flags, no compressor and not composite. Its format is
 * PointFormats.FORMAT. The spliterator has unknown size and is built over iterate.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;

public class LegacyOctreeCodec
		implements SizeProvider {
	@Override
	public boolean hasNormals() {
		return false;
	}

	@Override
	public boolean hasFlags() {
		return false;
	}

	@Override
	public boolean readPoint(final DataInputStream dis, LineState dst) throws IOException {
		// readFully needs a full record and throws EOFException if the stream ends early. The
		// parse result is assigned to the local parameter only, and the method returns true when
		// it is non-null.
		final byte[] buf = new byte[RECORD_SIZE];
		dis.readFully(buf);
		dst = Vec3Reader.readPoint(buf, 0, dst);

		if (dst != null)
			return true;
		return false;
	}

	@Override
	public int getRecordSize() {
		return RECORD_SIZE;
	}

	@Override
	public void writePoint(DataOutputStream stream, Item p) throws IOException {
		Vec3Reader.writePoint(stream, p);
	}

	@Override
	public Iterator<Item> iterate(final int count, final ByteBuffer buffer) {
		return Vec3Reader.iterate(count, buffer, LEGACY_TAG);
	}

	@Override
	public Spliterator<Item> spliterator(ByteBuffer buffer) {
		// The iterator is built with a count of 1, and the spliterator carries only IMMUTABLE with
		// no size.
		return Spliterators.spliteratorUnknownSize(iterate(1, buffer), Spliterator.IMMUTABLE);
	}

	@Override
	public LocatorVersion getType() {
		return LocatorVersion.OCTREE_LEGACY;
	}

	@Override
	public RecordList getFormat() {
		return PointFormats.FORMAT;
	}

	@Override
	public TileNode getCompressor() {
		// This codec has no compressor, so callers get null.
		return null;
	}

	@Override
	public boolean isComposite() {
		return false;
	}

	/**
	 * Bytes per record, used for readPoint's buffer and for getRecordSize.
	 */
	public final static int RECORD_SIZE = 20;
	/**
	 * Computed once at class load: each character of a literal is XOR-ed with 31 and a key picked
	 * by position modulo 7, then the result is interned.
	 */
	private final static String LEGACY_TAG;
	static {
		char[] chars = "".toCharArray();
		int j = 0;
		// the first character is decoded before the length check
		do {
			int key;
			switch (j % 7) {
			case 0:
				key = 3;
				break;
			case 1:
				key = 77;
				break;
			case 2:
				key = 96;
				break;
			case 3:
				key = 111;
				break;
			case 4:
				key = 57;
				break;
			case 5:
				key = 17;
				break;
			default:
				key = 48;
				break;
			}
			chars[j] = (char) (chars[j] ^ (31 ^ key));
			j++;
		} while (j < chars.length);
		LEGACY_TAG = new String(chars).intern();
	}
}
