package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches that choose between the code paths of the settings, file and tool panels, and the indices of the points
 * a shape flag applies to. flagW starts non-zero and the enabled switch on (the settings dialog then checks
 * bounds, keeps the state and mode it set; the path panel keeps a rejected path cleared); flagV, the set switch
 * and the flow switches start cleared.
 */
public class ControlFlags {

    /**
     * Each switch is volatile because the static accessors read and write it from any thread
     * without a lock. A write is then seen by the next read.
     */
    private static volatile int flagW = 1;

    private static volatile int flagV;

    private static volatile boolean set;

    private static volatile boolean enabled = true;

    private static volatile boolean fallbackFlow;

    private static volatile boolean alternateFlow;

    /** Arguments of the flow in progress; null while none is. */
    private static volatile String[] current;

    private final List<Integer> indices;

    public ControlFlags(List<Integer> indices) {
        // The list is copied, so later changes to the caller's list leave these indices as they
        // were.
        this.indices = new ArrayList<>(indices);
    }

    /** The point indices these flags apply to. */
    public List<Integer> getIndices() {
        // This returns the held copy itself, so changes made through it change these flags'
        // indices.
        return indices;
    }

    public static int flagW() {
        return flagW;
    }

    public static void setFlagW(int value) {
        flagW = value;
    }

    public static int flagV() {
        return flagV;
    }

    public static void setFlagV(int value) {
        flagV = value;
    }

    public static boolean isSet() {
        return set;
    }

    public static void setSet(boolean value) {
        set = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isFallbackFlow() {
        return fallbackFlow;
    }

    public static void setFallbackFlow(boolean value) {
        fallbackFlow = value;
    }

    public static boolean isAlternateFlow() {
        return alternateFlow;
    }

    public static void setAlternateFlow(boolean value) {
        alternateFlow = value;
    }

    public static String[] current() {
        return current;
    }

    /** Starts a flow with the arguments. */
    public static void apply(String[] args) {
        // This stores the same field as update and does not merge the arguments. The array is kept
        // as given, so later changes to it show through current().
        current = args;
    }

    /** Replaces the arguments of the flow in progress. */
    public static void update(String[] args) {
        current = args;
    }
}
