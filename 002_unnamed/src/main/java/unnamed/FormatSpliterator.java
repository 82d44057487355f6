/*
 * A Spliterator over the fixed-size point records in a ByteBuffer, taking elements from an
 * iterator the codec supplies. Splitting cuts the buffer at a record boundary near the middle. The
 * upper part goes to a new spliterator from the codec, and this buffer's limit shrinks to the
 * lower part. The size is always remaining bytes divided by record size.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.function.Consumer;

class FormatSpliterator implements Spliterator<Item> {

	final OctreeV1Codec format;
	private final Iterator source;
	private final ByteBuffer buffer;

	FormatSpliterator(OctreeV1Codec codec, Iterator src, ByteBuffer buf) {
		this.format = codec;
		this.source = src;
		this.buffer = buf;
	}

	@Override
	public boolean tryAdvance(Consumer<? super Item> action) {
		if (!source.hasNext()) {
			return false;
		}
		((Consumer) action).accept(source.next());
		return true;
	}

	@Override
	public Spliterator<Item> trySplit() {
		// A split is allowed only while the buffer position is still 0; otherwise it throws.
		if (buffer.position() != 0) {
			throw new IllegalStateException();
		}
		int total = (int) estimateSize();
		// With at least 4096 bytes the cut is half the records. For example, with 10000 bytes of
		// 20-byte records, total is 500 and lim_s is 5000. The slice covers bytes 5000 to 9999,
		// and this buffer keeps 0 to 4999.
		if (buffer.remaining() < 1024 * 4)
			return null;
		int lim_s = format.getRecordSize() * (total / 2);
		ByteBuffer other = buffer.slice(lim_s, buffer.remaining() - (lim_s));
		buffer.limit(lim_s);
		// Since the position is 0, remaining equals lim_s, which is a whole number of records.
		if (buffer.remaining() % format.getRecordSize() != 0) {
			throw new IllegalStateException();
		}
		return format.spliterator(other);
	}

	@Override
	public long estimateSize() {
		// Integer division drops any trailing partial record.
		return buffer.remaining() / format.getRecordSize();
	}

	@Override
	public int characteristics() {
		return Spliterator.ORDERED | Spliterator.SIZED | Spliterator.IMMUTABLE | Spliterator.SUBSIZED;
	}
}
