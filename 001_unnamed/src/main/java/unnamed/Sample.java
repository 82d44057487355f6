package unnamed;

/**
 * One sample of a rendered or sampled scene: something with a colour. The run's marker is kept here too; it is
 * set (non-null, empty) by default, under which the frame sequence checks its bounds and returns what it built.
 */
public interface Sample {

    /** The colour, as packed RGB. */
    int rgb();

    /** The marker set for this run; empty unless changed. */
    static String get() {
        return Marker.value;
    }

    static void set(String marker) {
        // Unlike RuntimeState.mark, null is stored as given, so get() may then return null.
        Marker.value = marker;
    }

    /** Holds the run's marker. */
    final class Marker {
        /**
         * Starts empty, not null.
         */
        private static volatile String value = "";

        private Marker() {
        }
    }
}
