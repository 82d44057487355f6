/*
 * Buffered file stream that stamps lastModified on every write, flush and buffer write, and orders
 * streams by how many bytes each still holds unflushed.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class TimestampedFileStream extends BufferedOutputStream
	implements AutoCloseable, Comparable<TimestampedFileStream> {
	long lastModified;

	public TimestampedFileStream(File file, int bufferSize) throws IOException {
		super(SegmentBuffer.openForAppend(file), bufferSize);
		this.file = file;
		touch();
	}

	@Override
	public synchronized void write(int b) throws IOException {
		super.write(b);
		touch();
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		super.write(b, off, len);
		touch();
	}

	@Override
	public synchronized void flush() throws IOException {
		super.flush();
		touch();
	}

	private long touch() {
		lastModified = System.currentTimeMillis();
		return lastModified;
	}

	private final File file;

	/**
	 * More buffered bytes sort first: counts 5 and 9 put the 9 stream ahead.
	 */
	@Override
	public int compareTo(TimestampedFileStream o) {
		// Reverse order:
		return Integer.compare(o.count, count);
	}

	/**
	 * Copies the buffer's remaining bytes, moving its position to the limit, and returns how many
	 * were written: position 2, limit 10 gives 8.
	 */
	public int writeBuffer(ByteBuffer buffer) throws IOException {
		touch();
		byte[] arr = new byte[buffer.remaining()];
		buffer.get(arr, 0, arr.length);
		super.write(arr, 0, arr.length);
		return arr.length;
	}

	public File getFile() {
		return file;
	}

	/**
	 * count is the bytes waiting in the buffer, not the total written, and falls to zero after a
	 * flush.
	 */
	public long getCount() {
		return count;
	}

}
