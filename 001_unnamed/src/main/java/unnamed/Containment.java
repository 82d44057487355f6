package unnamed;

/**
 * How much of a node lies inside a selection volume.
 */
public enum Containment {
    UNKNOWN,
    EXCLUDED,
    PARTIALLY,
    INCLUDED;

    /** Diagnostic flags of the distance code; null while diagnostics are off. */
    private static int[] flags;

    /**
     * The lock on the enum class makes an array set on one thread visible to every later get.
     */
    public static synchronized int[] getFlags() {
        return flags;
    }

    public static synchronized void setFlags(int[] value) {
        flags = value;
    }
}
