package unnamed;

public interface Marker {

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
