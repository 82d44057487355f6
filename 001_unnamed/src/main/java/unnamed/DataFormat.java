package unnamed;

/**
 * How the samples of a stored channel are encoded; the code is what files hold.
 */
public enum DataFormat {
    UNDEFINED(0),
    GENERIC(1),
    UNSIGNED(2);

    private final int code;

    DataFormat(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The format with this code; UNDEFINED for an unknown one. */
    public static DataFormat fromCode(int code) {
        for (DataFormat f : values()) {
            if (f.code == code) {
                return f;
            }
        }
        return UNDEFINED;
    }
}
