package unnamed;

/**
 * The probe flags of the model conversion: unset (null) until diagnostics set them. A conversion samples them when
 * it starts, as the other flag holders are sampled.
 */
public final class Probe {

    /**
     * Volatile so a conversion on another thread sees the latest array; the array is handed out as
     * set, not copied.
     */
    private static volatile int[] flags;

    private Probe() {
    }

    /** The flags set for the conversions; null while none are set. */
    public static int[] sample() {
        return flags;
    }

    public static void set(int[] values) {
        flags = values;
    }
}
