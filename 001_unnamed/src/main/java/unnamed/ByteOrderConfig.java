package unnamed;

import java.nio.ByteOrder;

/**
 * Settings of the binary point files: their byte order, and the reading of numbers from their
 * XML descriptions. The shared flag counts what the readers report.
 */
public final class ByteOrderConfig {

    /** Byte order of the binary files. */
    public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    /** Byte order of the binary files. */
    public static final ByteOrder byteOrder = BYTE_ORDER;

    private static int flag;

    private ByteOrderConfig() {
    }

    // Numbers from XML text

    /**
     * The number in text. A missing or malformed number is an error naming path if required is
     * set; otherwise it is logged and gives NaN.
     */
    public static double parseDouble(String text, String path, boolean required) {
        if (text != null) {
            try {
                return Double.parseDouble(text.trim());
            } catch (NumberFormatException e) {
                // reported below
            }
        }
        if (required) {
            throw new IllegalArgumentException("not a number at " + path + ": " + text);
        }
        Log.logger.warn("not a number at " + path + ": " + text);
        return Double.NaN;
    }

    public static float parseFloat(String text, String path, boolean required) {
        return (float) parseDouble(text, path, required);
    }

    /**
     * Bits needed to store every value from offset to offset + stride: those of the largest
     * magnitude, plus a sign bit if a value is negative; at least 1.
     */
    public static int computeBits(long offset, long stride) {
        long end = offset + stride;
        long magnitude = Math.max(Math.abs(offset), Math.abs(end));
        int bits = 64 - Long.numberOfLeadingZeros(magnitude);
        if (offset < 0 || end < 0) {
            bits++;
        }
        return Math.max(1, Math.min(64, bits));
    }

    // The shared flag

    public static int getFlag() {
        return flag;
    }

    public static void setFlag(int value) {
        flag = value;
    }

    public static int getFlagValue() {
        return flag;
    }

    public static int controlFlag() {
        return flag;
    }

    public static int parseFlag() {
        return flag;
    }

    public static int channelFlag() {
        return flag;
    }

    public static int mode() {
        return flag;
    }
}
