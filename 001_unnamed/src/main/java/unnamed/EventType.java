package unnamed;

/**
 * Kinds of events passed between views, tools and the scene. Each kind has its own bit, so that a
 * listener can subscribe to a set of kinds through an int mask.
 */
public enum EventType {
    /**
     * Must stay first: bit() uses ordinal minus one, so inserting or moving a constant changes the
     * bits of the later kinds.
     */
    ANYTHING,
    EVT_TYPE_MOUSE_ENTER,
    EVT_TYPE_MOUSE_LEAVE,
    EVT_TYPE_MOUSE_PRESSED,
    EVT_TYPE_MOUSE_RELEASED,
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
    EDITION_START,
    EDITION_END,
    FULL_LIST,
    SELECT_INDEX;

    /** This kind's bit; {@link #ANYTHING} stands for every bit. */
    public int bit() {
        // EVT_TYPE_MOUSE_ENTER (ordinal 1) gives 1 and SELECT_INDEX (ordinal 18) gives 1 << 17.
        // Beyond 32 kinds the shift wraps and bits repeat.
        return this == ANYTHING ? -1 : 1 << (ordinal() - 1);
    }

    /** Mask of this kind and the other one. */
    public int mask(EventType other) {
        return bit() | other.bit();
    }

    public int combine(EventType other) {
        return mask(other);
    }

    /** Mask of this kind and all the others. */
    public int maskWith(EventType[] others) {
        int mask = bit();
        // An empty array gives this kind's bit alone.
        for (EventType other : others) {
            mask |= other.bit();
        }
        return mask;
    }

    /** Whether this kind's bit is set in the mask. */
    public boolean matches(int mask) {
        // ANYTHING matches any non-zero mask, and a mask of -1 matches every kind.
        return (mask & bit()) != 0;
    }
}
