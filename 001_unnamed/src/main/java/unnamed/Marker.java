package unnamed;

public interface Marker {

    /** The process-wide markers; null until set. */
    java.util.concurrent.atomic.AtomicReference<Marker[]> CURRENT = new java.util.concurrent.atomic.AtomicReference<>();

    static Marker[] current() {
        return CURRENT.get();
    }

    static void setCurrent(Marker[] markers) {
        CURRENT.set(markers);
    }

    /** Logs the given parts of a report as one warning, leaving out the parts not set. */
    static void report(String[] parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                text.append(text.length() == 0 ? "" : " ").append(part);
            }
        }
        Log.Logs.warn(text.toString());
    }
}
