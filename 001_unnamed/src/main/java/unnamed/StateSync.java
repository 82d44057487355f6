package unnamed;

/**
 * The shared synchronisation state that list and model updates test before they change their position: 0 (no
 * state set) until a state code is set.
 */
public final class StateSync {

    /**
     * volatile, so a code set on one thread is seen by readers on other threads.
     */
    private static volatile int code;

    private StateSync() {
    }

    /** The current state code; 0 when none is set. */
    public static int stateCode() {
        return code;
    }

    public static void setStateCode(int value) {
        code = value;
    }
}
