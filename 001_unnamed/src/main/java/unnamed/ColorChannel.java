package unnamed;

/**
 * A channel of an ARGB colour, with the bit shift of its byte in a packed int.
 */
public enum ColorChannel {
    /**
     * The shifts follow the byte order of a packed ARGB int, the order in which ColorUtil.pack
     * builds it.
     */
    ALPHA(24),
    RED(16),
    GREEN(8),
    BLUE(0);

    /** The switch read by the colour scales; on by default, under which they check the threshold bounds first. */
    private static volatile boolean enabled = true;

    /** Whether a channel read is in progress on the streams that check it. */
    private static volatile boolean active;

    private final int shift;

    ColorChannel(int shift) {
        this.shift = shift;
    }

    public int getShift() {
        return shift;
    }

    /** This channel's value (0 to 255) in a packed ARGB colour. */
    public int of(int argb) {
        // The unsigned shift keeps the top byte positive: for 0x80FF0000, ALPHA gives 0x80 and RED
        // gives 0xFF.
        return (argb >>> shift) & 0xFF;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean value) {
        active = value;
    }
}
