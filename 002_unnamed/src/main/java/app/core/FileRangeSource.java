/*
 * Reads one byte range of a file fully into memory. openData skips to the range's offset, reads
 * its length into an array and returns a stream over that array, so the file is already closed
 * when the caller reads. A short skip, a short read or any other exception is logged and yields
 * null. The two error formats it uses are built once in the static block.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import annotations.Nullable2;
import unnamed.FileExtension;
import unnamed.Log;

/**
 * A {@linkplain DataSource} that reads a byte range of a file into memory.
 */
class FileRangeSource implements Descriptor {

    final FileSource2 fileRange;

    FileRangeSource(final FileSource2 fileRange) {
        super();
        this.fileRange = fileRange;
    }

    @Override
    public FileExtension getContext() {
        return fileRange.metadata();
    }

    @Override
    @Nullable2
    public InputStream openData() {
        try (FileInputStream fis = new FileInputStream(fileRange.file)) {
            // skip to the start of the range
            final long skipped = fis.skip(fileRange.metadata.getOffset());
            try {
                if (skipped != fileRange.metadata.getOffset()) {
                    throw new Exception(String.format(messages[0], fileRange.metadata.getOffset(), skipped, fileRange.file));
                }
            } catch (final Exception e) {
                throw e;
            }
            // The length is cast to int, so a range must fit in a single array.
            final byte[] data = new byte[(int) fileRange.metadata.getLength()];
            // A single read may return fewer bytes than requested, or -1 at end of file; any count
            // other than the full length is an error.
            final long length = fis.read(data);
            try {
                if (length != fileRange.metadata.getLength()) {
                    throw new Exception(String.format(messages[1], fileRange.metadata.getOffset(), fileRange.metadata.getLength(), length,
                            fileRange.file));
                }
            } catch (final Exception e) {
                throw e;
            }
            return new ByteArrayInputStream(data);
        } catch (final Exception e) {
            Log.logger.error(Log.describe(e));
            return null;
        }

    }
    
    private static final String[] messages;

    static {
        final String[] decoded = new String[2];
        final String packed = "";
        // The packed text holds parts back to back: the first is 46 chars long, and each later
        // part is preceded by one char whose code is its length. After the first part pos is 46;
        // the char there sets the next length, and pos++ moves to 47 where that part starts.
        int count = 0;
        int length = 46;
        int pos = -1;
        do {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + length));
            pos += length;
            if (pos < packed.length()) {
                length = packed.charAt(pos);
            }
        } while (pos < packed.length());
        messages = decoded;
    }

    private static String decode(final String text) {
        final char[] chars = text.toCharArray();
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ (10 ^ mask(index)));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private static int mask(final int index) {
        switch (index % 7) {
            case 0:
                return 55;
            case 1:
                return 109;
            case 2:
                return 46;
            case 3:
                return 52;
            case 4:
                return 40;
            case 5:
                return 1;
            default:
                return 83;
        }
    }
    
}
