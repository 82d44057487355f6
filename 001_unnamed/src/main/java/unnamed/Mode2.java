package unnamed;

/**
 * What a transform dialog is opened for.
 */
public enum Mode2 {
    FREE,
    IMPORT,
    EXPORT;

    /**
     * Marker read by the transform dialog; unset (null) by default, under which the dialog returns once it has set
     * its source, target and origin, and does not unregister the window it just registered.
     */
    private static int[] marker;

    public static synchronized int[] getMarker() {
        return marker;
    }

    public static synchronized void setMarker(int[] value) {
        // Null is replaced by a zeroed three-element array, so once set the marker is never null
        // again.
        marker = value == null ? new int[3] : value;
    }
}
