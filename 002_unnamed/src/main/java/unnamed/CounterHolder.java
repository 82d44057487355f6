package unnamed;

/**
 * Holds the counters shared by the dialogs. The static initializer installs a one-slot array, so it stays
 * non-null unless set to null.
 */
public class CounterHolder {

    private static Counter2[] counters;

    private CounterHolder() {
    }

    public static void setCounters(Counter2[] counters) {
        CounterHolder.counters = counters;
    }

    public static Counter2[] getCounters() {
        return counters;
    }

    static {
        // Runs at class initialisation, so the array gets one slot, which holds null until a
        // counter is put in.
        if (getCounters() == null) {
            setCounters(new Counter2[1]);
        }
    }
}
