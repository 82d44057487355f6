/*
 * Buffers an underlying stream and supports mark and reset: fill reads up to bufferSize bytes into
 * buffer, and reads serve bytes from pos up to count. mark records pos, and fill keeps the bytes
 * from markPos onward at the front of the buffer while fewer than markLimit bytes lie past the
 * mark, so reset can return to them. close drops the buffer, after which fill, skip and reset
 * raise IOException. Several methods also branch on whether Memory.pollGc returns null.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MarkableBufferedInputStream extends FilterInputStream {

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    /**
     * Bytes at indices below count are valid and pos is the next one to return; markPos -1 means
     * no mark is held.
     */
    protected byte[] buffer;
    protected int count;
    protected int pos;
    protected int markPos = -1;
    protected int markLimit;
    /**
     * Chunk size for each fill; buffer itself can grow beyond it while a mark is kept.
     */
    private final int bufferSize;

    public MarkableBufferedInputStream(InputStream in) {
        this(in, DEFAULT_BUFFER_SIZE);
    }

    public MarkableBufferedInputStream(InputStream in, int size) {
        super(in);
        if (size <= 0) {
            throw new IllegalArgumentException();
        }
        buffer = new byte[size];
        bufferSize = size;
        // Setting count and pos both to size marks the buffer as empty, so the first read calls
        // fill.
        count = pos = size;
    }

    public int available() throws IOException {
        // Unread buffered bytes plus whatever the underlying stream reports.
        return (count - pos) + super.available();
    }

    public void close() throws IOException {
        // A null buffer is how fill, skip and reset detect a closed stream.
        buffer = null;
        pos = count = 0;
        markPos = -1;
        super.close();
    }

    /**
     * Only records the position; fill honours markLimit when deciding whether to keep the bytes.
     */
    public void mark(int readLimit) {
        markLimit = readLimit;
        markPos = pos;
    }

    public boolean markSupported() {
        return true;
    }

    public int read() throws IOException {
        // Refills once the buffer is used up and returns -1 when fill reads nothing.
        if (pos < count || fill()) {
            return buffer[pos++] & 0xFF;
        }
        return -1;
    }

    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int[] gcState = Memory.pollGc();

        if (byteOffset < 0 || byteCount < 0 || buffer.length - byteOffset < byteCount) {
            throw new IndexOutOfBoundsException();
        }
        if (byteCount == 0) {
            return 0;
        }
        // -1 is returned only when nothing is buffered and fill gets no bytes.
        if (pos >= count && !fill()) {
            return -1;
        }

        /* Copy the buffered bytes, then keep refilling while the stream has bytes ready. */
        int copied = Math.min(count - pos, byteCount);
        System.arraycopy(this.buffer, pos, buffer, byteOffset, copied);
        pos += copied;
        byteOffset += copied;
        int required = byteCount - copied;
        // When pollGc returns null the loop alternates a check with a copy; it stops once the
        // request is met, the underlying stream reports nothing available, or fill fails, e.g. 30
        // buffered bytes for a request of 100 with nothing available returns 30.
        boolean checkMore = gcState == null;
        while (true) {
            if (checkMore) {
                if (required <= 0 || super.available() <= 0 || !fill()) {
                    return copied;
                }
                checkMore = false;
                continue;
            }
            int read = Math.min(count - pos, required);
            System.arraycopy(this.buffer, pos, buffer, byteOffset, read);
            pos += read;
            byteOffset += read;
            required -= read;
            copied += read;
            checkMore = true;
        }
    }

    public void reset() throws IOException {
        // A missing mark raises one message for a closed stream and another otherwise.
        if (markPos == -1) {
            if (buffer == null) {
                throw new IOException(messages[2]);
            }
            throw new IOException(messages[0]);
        }
        pos = markPos;
    }

    public long skip(long amount) throws IOException {
        int[] gcState = Memory.pollGc();
        if (buffer == null) {
            throw new IOException(messages[2]);
        }
        long requested = amount;
        boolean checkRemaining = gcState == null;
        while (true) {
            if (checkRemaining) {
                if (amount > 0L) {
                    checkRemaining = false;
                    continue;
                }
                break;
            }
            // fill the buffer once it is used up
            if (pos >= count && !fill() && gcState == null) {
                break;
            }
            // Each step advances by whatever is buffered or what remains, e.g. 5000 bytes with
            // 2048-byte fills take three steps; the return value is the amount actually passed.
            int read1 = (int) Math.min(count - pos, amount);
            pos += read1;
            amount -= read1;
            checkRemaining = true;
        }
        return requested - amount;
    }

    private boolean fill() throws IOException {
        int[] gcState = Memory.pollGc();
        if (buffer == null) {
            throw new IOException(messages[1]);
        }
        // The mark survives while count - markPos < markLimit, e.g. markPos 100, count 2048,
        // markLimit 4096 gives 1948 < 4096.
        boolean keepMark = markPos != -1 && count - markPos < markLimit;
        if (!keepMark) {
            // drop the mark once it is unset or markLimit bytes are buffered past it
            markPos = -1;
            // Without a kept mark the buffer is discarded and the next read lands at index 0.
            count = pos = 0;
            keepMark = gcState != null;
        }
        if (keepMark) {
            /* Shuffle buffer contents down to markPos */
            byte[] newbuffer = buffer;
            // A new array holds the kept bytes plus room for one more fill, e.g. markPos 100,
            // count 2048 gives 1948 + 2048 = 3996 bytes, after which count is 1948, pos drops by
            // 100 and markPos is 0.
            if (markPos < bufferSize) {
                newbuffer = new byte[(count - markPos) + bufferSize];
            }
            System.arraycopy(buffer, markPos, newbuffer, 0, count - markPos);
            buffer = newbuffer;
            count -= markPos;
            pos -= markPos;
            markPos = 0;
        }

        int read = super.read(buffer, count, bufferSize);
        // 0 or -1 from the underlying stream makes fill report failure, which callers treat as end
        // of data.
        if (read <= 0) {
            return false;
        }

        count += read;
        return true;
    }

    private static final String[] messages;

    static {
        // Works like the other file's table: each chunk is XORed with 110 combined with a key
        // chosen by index modulo 7, and the character after a chunk gives the next chunk's length.
        String[] strings = new String[3];
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 13;
        int idx = -1;
        int str_i = 0;
        while (true) {
            idx++;
            // extract chunk
            char[] arr = encoded.substring(idx, idx + chunkLength).toCharArray();
            int i = 0;
            // xor
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 78;
                        break;
                    case 2:
                        key = 113;
                        break;
                    case 3:
                        key = 56;
                        break;
                    case 4:
                        key = 12;
                        break;
                    case 5:
                        key = 93;
                        break;
                    default:
                        key = 76;
                        break;
                }
                arr[i] = (char) (arr[i] ^ (110 ^ key));
                i++;
            } while (i < arr.length);
            strings[str_i++] = new String(arr).intern();
            // the next chunk's length precedes it
            if ((idx += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(idx);
        }
        messages = strings;
    }

}
