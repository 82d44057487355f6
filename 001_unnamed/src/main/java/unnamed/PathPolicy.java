package unnamed;

/**
 * What a project does with the paths of its sources when it is opened from another place: leave
 * them (IGNORE) or update them to the new place (UPDATE). Stored as the constant's value.
 */
public enum PathPolicy {
    IGNORE(0),
    UPDATE(1);

    private final int value;

    PathPolicy(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The policy stored as value; IllegalStateException for an unknown value. */
    public static PathPolicy fromValue(int value) {
        // The stored number is matched, not the ordinal, so reordering the constants keeps stored
        // values readable.
        for (PathPolicy p : values()) {
            if (p.value == value) {
                return p;
            }
        }
        throw new IllegalStateException("unknown path policy " + value);
    }
}
