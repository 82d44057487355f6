package unnamed;

/**
 * The kind of an attribute record, stored as a short code.
 */
public enum AttributeKind {
    /**
     * The codes are stored, so a constant's code must not change. fromCode returns the first
     * match, so codes must stay unique.
     */
    UNDEFINED(0),
    NORMAL(1),
    FLAG(2),
    SOURCE_ID(3),
    COLOR_R(4),
    COLOR_G(5),
    COLOR_B(6),
    COLOR_I(7),
    QUALITY_V1(8),
    FLAG_DIST(9),
    COORDS(10),
    COLOR_IRGB(11),
    COLOR_RGB(12),
    COLOR_INTENSITY(13);

    private final short code;

    AttributeKind(int code) {
        this.code = (short) code;
    }

    public short getCode() {
        return code;
    }

    /** The kind of the code; UNDEFINED for a code no kind has. */
    public static AttributeKind fromCode(short code) {
        // An unknown code gives UNDEFINED, just as code 0 does.
        for (AttributeKind k : values()) {
            if (k.code == code) {
                return k;
            }
        }
        return UNDEFINED;
    }
}
