package unnamed;

/**
 * One sample of a rendered or sampled scene: something with a colour. The run's marker (null unless one is set)
 * is kept here too.
 */
public interface Sample {

    /** The colour, as packed RGB. */
    int rgb();

    /** The marker set for this run; null when none is set. */
    static String get() {
        return Marker.value;
    }

    static void set(String marker) {
        Marker.value = marker;
    }

    /** Holds the run's marker. */
    final class Marker {
        private static volatile String value = null;

        private Marker() {
        }
    }
}
