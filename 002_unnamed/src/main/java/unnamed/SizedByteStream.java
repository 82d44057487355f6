package unnamed;

import java.io.ByteArrayOutputStream;

class SizedByteStream extends ByteArrayOutputStream implements Comparable<SizedByteStream> {
    final CacheEntry2 owner;
    SizedByteStream(CacheEntry2 holder) {
        owner = holder;
    }

    @Override
    public int compareTo(SizedByteStream other) {
        return Integer.compare(other.count, this.count);
    }

    public int getCount() {
        return this.count;
    }

    public CacheEntry2 getOwner() {
        return owner;
    }
}
