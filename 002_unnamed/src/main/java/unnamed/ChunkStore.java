/*
 * Describes how a shared ByteBuffer is laid out as back-to-back segments, each with a length and
 * either a target TileEntry or none for padding. After the segments are added in buffer order and
 * the buffer is filled, distribute walks it and copies each targeted segment into one
 * SizedByteStream per entry. The static helpers append a buffer and/or stream to an entry's file.
 * clear resets everything except the buffer so the store can be reused.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChunkStore {

	/**
	 * This list runs parallel to sources, so index x holds the byte length of segment x.
	 */
	final List<Integer> sizes;
	/**
	 * A null entry marks padding, which distribute skips but still counts toward the offset.
	 */
	final List<TileEntry> sources;
	int offset;
	String tag;
	int count;
	ByteBuffer buffer;
	double ratio;
	boolean ready;
	boolean failed;
	/** Whether the start of this chunk's handling is logged (with its tag). */
	boolean notifyBefore;
	/** Whether the end of this chunk's handling is logged (with its tag). */
	boolean notifyAfter;

	/**
	 * size sums all segment lengths, while padding sums only the padding. For example,
	 * addSource(a,10) followed by addPadding(6) gives size 16 and padding 6.
	 */
	private long size;
	private long padding;

	private static final String ERROR_MESSAGE;

	static {
		// decodes the message text
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 101;
				break;
			case 1:
				key = 26;
				break;
			case 2:
				key = 41;
				break;
			case 3:
				key = 40;
				break;
			case 4:
				key = 63;
				break;
			case 5:
				key = 26;
				break;
			default:
				key = 15;
				break;
			}
			chars[i] = (char) (chars[i] ^ (5 ^ key));
			i++;
		} while (i < chars.length);
		ERROR_MESSAGE = new String(chars).intern();
	}

	/**
	 * The count argument only sets the lists' initial capacity. The count field starts at 0.
	 */
	ChunkStore(String tag, ByteBuffer buffer, int count) {
		this.tag = tag;
		this.count = 0;
		this.buffer = buffer;
		sizes = new ArrayList<>(count);
		sources = new ArrayList<>(count);
		size = 0;
		padding = 0;
		ready = false;
		failed = false;
	}

	public void clear() {
		this.tag = "";
		this.count = 0;
		buffer.clear();
		sizes.clear();
		sources.clear();
		size = 0;
		padding = 0;
		ready = false;
		failed = false;
	}

	public void addPadding(int length) {
		// Padding is stored as a segment with a null source so that later segments keep their
		// offsets.
		addSource(null, length);
		padding += length;
	}

	public void addSource(TileEntry source, int length) {
		sources.add(source);
		sizes.add(length);
		size += length;
	}

	public int distribute(Map<TileEntry, SizedByteStream> destinations, byte[] tempBuffer) throws IOException {
		int p = 0;
		int written = 0;
		// p is the start of segment x, kept as a running sum of earlier lengths. Lengths 4, 0, 8
		// give starts 0, 4, 4.
		for (int x = 0; x < sizes.size(); x++) {
			buffer.position(p);
			int chunkSize = sizes.get(x);
			TileEntry destination = sources.get(x);
			if (chunkSize == 0 || destination == null) {
				p = p + chunkSize;
				continue;
			}
			if (chunkSize < 0) {
				throw new IOException(ERROR_MESSAGE);
			}
			// Each distinct entry gets one stream, created on first use, so its segments are
			// joined in list order.
			SizedByteStream destinationBuffer = destinations.computeIfAbsent(destination, SizedByteStream::new);
			// tempBuffer must hold the largest segment, or get throws.
			buffer.get(tempBuffer, 0, chunkSize);
			destinationBuffer.write(tempBuffer, 0, chunkSize);
			p = p + chunkSize;
			written += chunkSize;
		}
		// The result counts only the bytes copied to streams, not padding or skipped segments.
		return written;
	}

	/**
	 * Appends the buffer's bytes from its position first, then the stream. Either one may be null.
	 */
	public static void writeBuffered(TileEntry destination, ByteBuffer buffer, SizedByteStream stream)
			throws IOException {
		File target = destination.getFile();
		try (var output = openOutput(target)) {
			try (var myChannel = output.getChannel()) {
				if (buffer != null) {
					myChannel.write(buffer);
				}
				if (stream != null) {
					stream.writeTo(output);
				}

			}
		}
	}

	public static void writeChunks(TileEntry destination, SizedByteStream buffer) throws IOException {
		File target = destination.getFile();
		try (var output = openOutput(target)) {
			try (var outChannel = output.getChannel()) {
				buffer.writeTo(output);
			}
		}
	}

	public long getSize() {
		return this.size;
	}

	/**
	 * Creates any missing parent directories. Both branches open in append mode, so existing file
	 * content stays and new bytes go at the end.
	 */
	public static FileOutputStream openOutput(File file) throws IOException {
		file.getParentFile().mkdirs();
		if (file.createNewFile()) {
			return new FileOutputStream(file, true);

		} else {
			return new FileOutputStream(file, true);

		}

	}

	public long getPadding() {
		return padding;
	}

}
