/*
 * A codec whose record layout comes from a RecordList. The record size is the format's total, and
 * the normal and flag support comes from scanning item kinds. iterate hands records to
 * PointRecordIterator, spliterator wraps that in a splittable FormatSpliterator, and toFused wraps
 * this codec in a FusedOctreeCodec that uses its compressor.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Spliterator;

public class OctreeV1Codec
		implements SizeProvider {
	/**
	 * This is null when the format-only constructor is used.
	 */
	private final TileNode decompressor;
	private final RecordList format;

	public OctreeV1Codec(final RecordList format) {
		this(null, format);
	}

	public OctreeV1Codec(final TileNode decompressor, final RecordList format) {
		this.decompressor = decompressor;
		this.format = format;
	}

	@Override
	public RecordList getFormat() {
		return format;
	}

	@Override
	public TileNode getCompressor() {
		return decompressor;
	}

	@Override
	public boolean hasNormals() {
		// A null format or item list means false; otherwise this is true if any item is of kind
		// NORMAL.
		return (format == null || format.getItems() == null) ? false
				: format.getItems().stream().anyMatch(item -> item.getKind() == ItemKind3.NORMAL);
	}

	@Override
	public boolean hasFlags() {
		return (format == null || format.getItems() == null) ? false
				: format.getItems().stream().anyMatch(item -> item.getKind() == ItemKind3.FLAG);
	}

	@Override
	public int getRecordSize() {
		// A total of zero or less is logged and then still returned to the caller.
		int i = format.getTotal();
		if (i <= 0)
			Log.logger.error(zeroSizeError);
		return i;
	}

	@Override
	public Iterator<Item> iterate(final int count, final ByteBuffer buffer) {
		return PointRecordIterator.createIterator(count, buffer, this);
	}

	@Override
	public Spliterator<Item> spliterator(ByteBuffer buffer) {
		// The iterator gets a count of 1, and FormatSpliterator takes its size from the buffer,
		// not from that count.
		return new FormatSpliterator(this, iterate(1, buffer), buffer);
	}

	@Override
	public LocatorVersion getType() {
		return LocatorVersion.OCTREE_V1;
	}

	/**
	 * Built at class load by XOR-ing a literal per character with 4 and a position-modulo-7 key.
	 */
	private final static String zeroSizeError;
	static {
		char[] chars = "".toCharArray();
		int j = 0;
		// the first character is decoded before the length check
		do {
			int key;
			switch (j % 7) {
			case 0:
				key = 62;
				break;
			case 1:
				key = 123;
				break;
			case 2:
				key = 118;
				break;
			case 3:
				key = 108;
				break;
			case 4:
				key = 121;
				break;
			case 5:
				key = 123;
				break;
			default:
				key = 53;
				break;
			}
			chars[j] = (char) (chars[j] ^ (4 ^ key));
			j++;
		} while (j < chars.length);
		zeroSizeError = new String(chars).intern();
	}

	@Override
	public SizeProvider toFused() {
		// Each call builds a new fused codec, with decoders created from this codec's compressor.
		return new FusedOctreeCodec(this, getCompressor());
	}

	@Override
	public boolean isComposite() {
		return false;
	}
}
