package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Readers for the fields of Windows shell-link records: zero-terminated strings, FILETIME dates
 * and GUIDs. Numbers in these records are little-endian whatever the buffer's own order.
 */
public class RecordReader {

    /** Milliseconds from 1601-01-01 (the FILETIME epoch) to 1970-01-01. */
    private static final long FILETIME_EPOCH_OFFSET_MS = 11644473600000L;

    private static final Charset ANSI = Charset.forName("windows-1252");

    /**
     * Reads a zero-terminated string at the buffer's position and moves past its terminator:
     * UTF-16LE with a two-byte terminator if unicode, else one byte per character (Windows code
     * page 1252). A string running to the buffer's end is read without a terminator.
     */
    public static String readString(final ByteBuffer source, final boolean unicode) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (unicode) {
            // A single leftover byte at the end is left unread.
            while (source.remaining() >= 2) {
                final byte lo = source.get();
                final byte hi = source.get();
                // The terminator is two zero bytes taken as one pair, so the zero half of a
                // character such as 'A' (41 00) doesn't end the string.
                if (lo == 0 && hi == 0) {
                    break;
                }
                bytes.write(lo);
                bytes.write(hi);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_16LE);
        }
        while (source.hasRemaining()) {
            final byte b = source.get();
            if (b == 0) {
                break;
            }
            bytes.write(b);
        }
        return new String(bytes.toByteArray(), ANSI);
    }

    /**
     * Reads an 8-byte FILETIME (100-nanosecond ticks since 1601-01-01 UTC). Zero, meaning not set,
     * gives null.
     */
    public static Date readDate(final ByteBuffer source) {
        final long ticks = readLongLE(source);
        if (ticks == 0L) {
            return null;
        }
        // Dividing by 10000 turns 100 ns ticks into milliseconds, then the 1601-to-1970 offset is
        // taken off. 116444736000000000 ticks gives 0, the Unix epoch.
        return new Date(ticks / 10000L - FILETIME_EPOCH_OFFSET_MS);
    }

    /** Reads the 16 bytes of a GUID as they are stored. */
    public static byte[] readGuid(final ByteBuffer source) {
        final byte[] guid = new byte[16];
        source.get(guid);
        return guid;
    }

    /**
     * The 16 stored bytes of the GUID {data1-data2-data3-data4}: the first three fields
     * little-endian, the last eight bytes in written order.
     */
    public static byte[] guidBytes(final int data1, final short data2, final short data3, final long data4) {
        final ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(data1);
        b.putShort(data2);
        b.putShort(data3);
        // data4 is written big-endian so its eight bytes keep their written order.
        b.order(ByteOrder.BIG_ENDIAN).putLong(data4);
        return b.array();
    }

    /** The GUID's usual text form, such as {00021401-0000-0000-C000-000000000046}. */
    public static String formatGuid(final byte[] guid) {
        final ByteBuffer b = ByteBuffer.wrap(guid).order(ByteOrder.LITTLE_ENDIAN);
        final StringBuilder sb = new StringBuilder(38);
        sb.append('{').append(String.format("%08X", b.getInt())).append('-');
        // The mask keeps a short with its top bit set from printing as negative.
        sb.append(String.format("%04X", b.getShort() & 0xFFFF)).append('-');
        sb.append(String.format("%04X", b.getShort() & 0xFFFF)).append('-');
        for (int i = 8; i < 16; i++) {
            // The last eight bytes are grouped 2 and 6, as in C000-000000000046.
            if (i == 10) {
                sb.append('-');
            }
            sb.append(String.format("%02X", guid[i] & 0xFF));
        }
        return sb.append('}').toString();
    }

    private static long readLongLE(final ByteBuffer source) {
        long v = 0L;
        for (int i = 0; i < 8; i++) {
            // The mask stops sign extension of bytes 0x80 and above; byte i fills bits 8i to 8i +
            // 7.
            v |= (source.get() & 0xFFL) << (8 * i);
        }
        return v;
    }
}
