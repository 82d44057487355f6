/*
 * Writes Java primitive data through a byte counter, so callers can read how many bytes have been
 * written and zero that count, for example to measure one record.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.OutputStream;

import org.apache.commons.io.output.CountingOutputStream;

public class CountingDataOutput extends DataOutputStream {
	final CountingOutputStream countingStream = (CountingOutputStream) out;
	
	public CountingDataOutput(OutputStream out) {
		super(new CountingOutputStream(out));
	}

	public CountingOutputStream getCountingStream() {
		return countingStream;
	}

	public long getByteCount() {
		return countingStream.getByteCount();
	}

	public long resetByteCount() {
		return countingStream.resetByteCount();
	}
}
