package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class PrefixedInputStream extends FilterInputStream {

    private byte[] prefix;
    private int prefixPos = 0;
    private int markPrefixPos = 0;

    public PrefixedInputStream(InputStream inputStream, byte[] prefix) {
        super(inputStream);
        this.prefix = prefix;
    }

    @Override
    public int read() throws IOException {
        int read = super.read();
        if (prefixPos < prefix.length) {
            read = prefix[prefixPos] & 0xFF;
        }
        prefixPos++;
        return read;
    }

    @Override
    public synchronized void mark(int readLimit) {
        super.mark(readLimit);
        markPrefixPos = prefixPos;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        boolean poll = ColorChannel.isActive();
        if (prefixPos >= prefix.length) {
            // reached the end of prefix array, can just pass through
            return super.read(b, off, len);
        }
        int readAccumulator = 0;
        int i = off;
        int remaining = len;
        boolean check = !poll;
        for (;;) {
            if (check) {
                if (remaining > 0 && prefixPos < prefix.length) {
                    check = false;
                    continue;
                }
                // no bytes left to pass off as prefixed bytes
                // - first skip the bytes that we absorbed from the underlying inputStream.
                super.skip(readAccumulator);
                if (remaining > 0) {
                    // there are still stuff to read to return to caller.
                    int read = super.read(b, i, remaining);
                    readAccumulator += read;
                }
                return readAccumulator;
            }
            // still have prefixed bytes to flush
            b[i] = prefix[prefixPos];
            remaining--;
            prefixPos++;
            i++;
            readAccumulator++;
            check = true;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        prefixPos = markPrefixPos;
    }

    @Override
    public long skip(long n) throws IOException {
        // does not deal with skipping into prefix bytes
        long skipped = super.skip(n);
        prefixPos += skipped;
        return skipped;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public void readFully(byte[] readBuffer) throws IOException {
        super.read(readBuffer, 0, readBuffer.length);
    }

}
