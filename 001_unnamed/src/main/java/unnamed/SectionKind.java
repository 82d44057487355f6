package unnamed;

/**
 * How the window of a shortcut's target is shown when it is opened: the show command stored in the shortcut's
 * header.
 */
public enum SectionKind {
    /** The window is shown normally. */
    SHOW_NORMAL(1),
    /** The window is shown maximized. */
    SHOW_MAXIMIZED(3),
    /** The window is shown minimized, without taking the focus. */
    SHOW_MIN_NO_ACTIVE(7);

    /**
     * The number stored in the shortcut, matched by fromValue.
     */
    private final int value;

    SectionKind(int value) {
        this.value = value;
    }

    /** The command stored as value; any value that is not a known command stands for {@link #SHOW_NORMAL}. */
    public static SectionKind fromValue(int value) {
        for (SectionKind kind : values()) {
            if (kind.value == value) {
                return kind;
            }
        }
        // Unknown values, 0 among them, fall back to SHOW_NORMAL rather than failing.
        return SHOW_NORMAL;
    }
}
