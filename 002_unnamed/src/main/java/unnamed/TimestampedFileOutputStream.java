/*
 * Buffered file output that records when it was last written or flushed. Streams are ordered by
 * how many bytes are waiting in their buffers, largest first.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class TimestampedFileOutputStream extends BufferedOutputStream implements AutoCloseable, Comparable<TimestampedFileOutputStream> {
    long lastWriteTime;
    private final File file;

    public TimestampedFileOutputStream(File file, int bufferSize) throws IOException {
        super(ChunkStore.openOutput(file), bufferSize);
        this.file = file;
        this.updateLastWrite();
    }

    @Override
    public synchronized void write(int b) throws IOException {
        super.write(b);
        this.updateLastWrite();
    }

    @Override
    public synchronized void write(byte[] buf, int off, int len) throws IOException {
        super.write(buf, off, len);
        this.updateLastWrite();
    }

    @Override
    public synchronized void flush() throws IOException {
        super.flush();
        this.updateLastWrite();
    }

    private long updateLastWrite() {
        return this.lastWriteTime = System.currentTimeMillis();
    }

    @Override
    public int compareTo(TimestampedFileOutputStream other) {
        // count is the BufferedOutputStream's buffered byte count, so a stream holding 300 bytes
        // sorts before one holding 20.
        return Integer.compare(other.count, this.count);
    }

    public int writeBuffer(ByteBuffer buffer) throws IOException {
        this.updateLastWrite();
        // Copies all remaining bytes, which moves the buffer's position to its limit; an empty
        // buffer writes nothing and returns 0.
        int remaining = buffer.remaining();

        byte[] bytes = new byte[remaining];

        buffer.get(bytes, 0, bytes.length);
        // Calls the superclass write directly, so the timestamp stays the one taken at the start
        // of this method.
        super.write(bytes, 0, bytes.length);
        return bytes.length;
    }

    public File getFile() {
        return this.file;
    }

    public long getSize() {
        // Counts only the bytes still waiting in the buffer, not the length of the file.
        return this.count;
    }
}
