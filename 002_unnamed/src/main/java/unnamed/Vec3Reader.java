package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Reads and writes the point records of the legacy octree files: the default record layout of
 * {@link PointFormats#defaultFormat()}, that is the position in signed millimetres (three ints), the colour (one
 * ARGB int) and the source id (one int), big-endian, with absolute coordinates.
 */
public final class Vec3Reader {

	private static final List<RecordItem> LAYOUT = PointFormats.defaultFormat().getItems();

	/**
	 * The sum of the field sizes. With the five four-byte ints described above, 20 bytes.
	 */
	private static final int RECORD_SIZE = LAYOUT.stream().mapToInt(RecordItem::getSize).sum();

	private Vec3Reader() {
	}

	/**
	 * Decodes the record that starts at offset in buf into dst (a new point record when dst is null).
	 *
	 * @return the filled record, or null when buf holds no whole record there
	 */
	public static LineState readPoint(byte[] buf, int offset, LineState dst) {
		// Too few bytes left for a whole record gives null, not an exception.
		if (buf == null || offset < 0 || buf.length - offset < RECORD_SIZE) {
			return null;
		}
		LineState target = dst != null ? dst : new ColoredVertex();
		// Position at offset and limit at the record's end, so no decoder reads into the next
		// record.
		ByteBuffer record = ByteBuffer.wrap(buf, offset, RECORD_SIZE);
		for (RecordItem field : LAYOUT) {
			if (!field.createDecoder(null).decode(record, target)) {
				return null;
			}
		}
		return target;
	}

	/** Writes the point as one legacy record. */
	public static void writePoint(DataOutputStream stream, Item p) throws IOException {
		for (RecordItem field : LAYOUT) {
			field.encode(stream, p, null);
		}
	}

	/**
	 * The points of every {@code step}-th legacy record of the buffer, from its position on; the buffer itself is not
	 * moved. The tag names the records' kind in the message of a record that cannot be read.
	 */
	public static Iterator<Item> iterate(int step, ByteBuffer buffer, String tag) {
		if (step < 1) {
			throw new IllegalArgumentException("step " + step);
		}
		// The duplicate shares the bytes but has its own position, so the caller's buffer does not
		// move.
		final ByteBuffer source = buffer.duplicate();
		return new Iterator<Item>() {
			@Override
			public boolean hasNext() {
				// Trailing bytes shorter than a record are ignored.
				return source.remaining() >= RECORD_SIZE;
			}

			@Override
			public Item next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				int start = source.position();
				byte[] record = new byte[RECORD_SIZE];
				source.get(record);
				ColoredVertex vertex = new ColoredVertex();
				if (readPoint(record, 0, vertex) == null) {
					throw new IllegalStateException(tag + " record at " + start + " can't be decoded");
				}
				// Skips step - 1 records, capped at the limit so a jump past the end just ends the
				// iteration. For example, step 3 with 20-byte records reads at 0, 60, 120.
				source.position(Math.min(source.limit(), start + RECORD_SIZE * step));
				Item item = new Item();
				item.setPosition(vertex.getPoint().x, vertex.getPoint().y, vertex.getPoint().z);
				item.setColor(vertex.getArgb());
				long[] ids = vertex.getLongs();
				// The owner id is set only when the record carries ids.
				if (ids != null && ids.length > 0) {
					item.setOwnerId(ids[0]);
				}
				return item;
			}
		};
	}
}
