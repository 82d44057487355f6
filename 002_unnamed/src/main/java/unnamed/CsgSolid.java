package unnamed;

/**
 * Solid built from boolean operations on shapes. The class-wide diagnostic levels say how much
 * the solid builders and the detect/propagate task reports tell: 0 is the normal, short output,
 * any other value adds the detailed parts.
 */
public class CsgSolid {

    /**
     * Volatile, so a level set on one thread is seen by builders on another; each level is a
     * single read or write, so no lock is needed.
     */
    private static volatile int mode;
    /**
     * Zero by default, so the detect task gives the short description until this is set.
     */
    private static volatile int detectFlag;
    /** Non-zero by default: the propagate task then appends only its own mode's label. */
    private static volatile int propagateFlag = 1;

    /** Diagnostic level of the solid builders; non-zero turns on their debug output. */
    public static int getMode() {
        return mode;
    }

    public static void setMode(int value) {
        mode = value;
    }

    /** Detail level of the detect task's description; non-zero adds the detailed part. */
    public static int getDetectFlag() {
        return detectFlag;
    }

    public static void setDetectFlag(int value) {
        detectFlag = value;
    }

    /** Detail level of the propagate task's description; non-zero adds the detailed part. */
    public static int getPropagateFlag() {
        return propagateFlag;
    }

    public static void setPropagateFlag(int value) {
        propagateFlag = value;
    }
}
