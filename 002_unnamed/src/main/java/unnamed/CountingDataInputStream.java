package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.CountingInputStream;

public class CountingDataInputStream extends DataInputStream {	
	final CountingInputStream countingStream = (CountingInputStream) in;
	protected final long offset;

	public long getOffset() {
		return offset;
	}

	public CountingDataInputStream(InputStream in) {
		this(in, 0);
	}
	
	public CountingDataInputStream(InputStream in, long off) {
		super(new CountingInputStream(in));
		this.offset = off;
	}

	public CountingInputStream getCountingStream() {
		return countingStream;
	}
	
	public long getPosition() {
		return getOffset() + getCountingStream().getByteCount();
	}

	/**
	 * Resets the byte count.
	 * @return the number of bytes counted before the reset
	 */
	public long getAndResetByteCount() {
		return getCountingStream().resetByteCount();
	}

	/**
	 * Skip bytes from the input stream, repeating the underlying skip until
	 * all of them are skipped or the stream ends.
	 *
	 * @param n the number of bytes to be skipped
	 * @return the number of bytes skipped, less than n if the stream ended first
	 * @throws IOException if the underlying stream fails
	 */
	@Override
	public long skip(long n) throws IOException {		
		long toskip = n;
		if (AbstractSceneLoader.getCurrentPath() != null) {
			toskip -= getCountingStream().skip(toskip);
		}
		while (toskip > 0) {
			long skipped = getCountingStream().skip(toskip);
			if (skipped <= 0)
				break;
			toskip -= skipped;
		}
		return n - toskip;
	}
}
