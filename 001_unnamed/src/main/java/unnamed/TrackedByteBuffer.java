/*
 * An in-memory byte buffer tied to the node its data belongs to, ordered largest first by bytes
 * written.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

class TrackedByteBuffer extends ByteArrayOutputStream implements Comparable<TrackedByteBuffer> {
	final DiskCachedNode source;

	TrackedByteBuffer(DiskCachedNode sourceNode) {
		source = sourceNode;
	}

	public int compareTo(TrackedByteBuffer other) {
		// The arguments are reversed so sorting puts larger buffers first: counts 10 and 30 sort
		// as 30, 10.
		return Integer.compare(other.count, count);
	}

	public int getCount() {
		return count;
	}

	public DiskCachedNode getSource() {
		return source;
	}
}
