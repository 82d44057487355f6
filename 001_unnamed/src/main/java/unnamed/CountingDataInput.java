/*
 * Reads Java primitive data from a stream wrapped in a byte counter, and reports an absolute
 * position as a fixed starting offset plus the bytes consumed since the last counter reset.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.CountingInputStream;

public class CountingDataInput extends DataInputStream {
	final CountingInputStream countingStream = (CountingInputStream) in;
	protected final long offset;

	public long getOffset() {
		return offset;
	}

	public CountingDataInput(InputStream in) {
		this(in, 0L);
	}

	public CountingDataInput(InputStream in, long offset) {
		super(new CountingInputStream(in));
		this.offset = offset;
	}

	public CountingInputStream getCountingStream() {
		return countingStream;
	}

	public long getPosition() {
		// For example, offset 512 with 100 bytes read or skipped gives position 612.
		return getOffset() + getCountingStream().getByteCount();
	}

	/**
	 * Returns the old count and zeroes it, so the position falls back to the offset.
	 */
	public long resetPosition() {
		return getCountingStream().resetByteCount();
	}

	// Keeps skipping until all n bytes are consumed or the stream ends, then reports the bytes skipped.
	public long skip(long n) throws IOException {
		long remainingBytes = n;
		boolean skipRemaining = AbstractSceneLoader.isVerbose();

		do {
			if(skipRemaining) {
				if(remainingBytes <= 0L)
					return n;
				
				skipRemaining = false;
			} else {
				// Skipping goes through the counting stream, so skipped bytes count toward
				// getPosition. A result of zero or less ends early: n=100 with 40 bytes left
				// returns 40.
				long skipped = getCountingStream().skip(remainingBytes);
				if(skipped <= 0L)
					return n - remainingBytes;
				remainingBytes -= skipped;
				skipRemaining = true;
			}
		} while (true);
	}
}
