/*
 * In-memory byte buffer tied to a tile entry, ordered so that larger buffers come first.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

class SizedByteStream extends ByteArrayOutputStream implements Comparable<SizedByteStream> {
    final TileEntry owner;
    SizedByteStream(TileEntry holder) {
        owner = holder;
    }

    @Override
    public int compareTo(SizedByteStream other) {
        // The reversed arguments sort descending: this at 10 bytes against 4 gives compare(4, 10),
        // negative, so this comes first.
        return Integer.compare(other.count, this.count);
    }

    public int getCount() {
        return this.count;
    }

    public TileEntry getOwner() {
        return owner;
    }
}
