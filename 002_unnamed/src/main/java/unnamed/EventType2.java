package unnamed;

/**
 * Kinds of events of the point-of-view panels and scene views; each has its own bit in event masks.
 */
public enum EventType2 {
    EVT_TYPE_MOUSE_PRESSED,
    EVT_TYPE_MOUSEPOS_CHANGE,
    EVT_TYPE_PICK,
    EVT_TYPE_FADED_IN,
    EVT_TYPE_FOV_CHANGE,
    EVT_TYPE_ORIENT_CHANGE,
    EVT_TYPE_OPEN,
    EVT_TYPE_CLOSE,
    EVT_TYPE_FINISHED,
    EVT_TYPE_IMAGE_OK,
    EVT_TYPE_HISTORY_CHANGE,
    EVT_TYPE_STATIONARY;

    /** This kind's bit in event masks. */
    public int bit() {
        // Bits follow declaration order, so reordering or inserting constants changes every mask;
        // EVT_TYPE_PICK, for example, is 1 << 2 = 4.
        return 1 << ordinal();
    }

    /** Whether this kind's bit is set in the mask. */
    public boolean hasFlag(int mask) {
        return (mask & bit()) != 0;
    }
}
