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
		return getOffset() + getCountingStream().getByteCount();
	}

	public long resetPosition() {
		return getCountingStream().resetByteCount();
	}

	// Keeps skipping until all n bytes are consumed, then reports n.
	public long skip(long n) throws IOException {
		long remainingBytes = n;
		boolean skipRemaining = AbstractSceneLoader.isVerbose();

		do {
			if(skipRemaining) {
				if(remainingBytes <= 0L)
					return n;
				
				skipRemaining = false;
			} else {
				remainingBytes -= getCountingStream().skip(remainingBytes);
				skipRemaining = true;
			}
		} while (true);
	}
}
