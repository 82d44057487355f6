package unnamed;

/**
 * What a transform dialog is opened for.
 */
public enum Mode2 {
    FREE,
    IMPORT,
    EXPORT;

    /** Positions the transform dialogs were last left at: x, y and the mode's ordinal. */
    private static int[] marker = new int[3];

    public static synchronized int[] getMarker() {
        return marker;
    }

    public static synchronized void setMarker(int[] value) {
        marker = value == null ? new int[3] : value;
    }
}
