package unnamed;

/**
 * How the samples of a stored channel are encoded; the code is what files hold.
 */
public enum DataFormat {
    /**
     * Files hold these codes, so existing ones must not change, and a new constant needs an unused
     * code.
     */
    UNDEFINED(0),
    GENERIC(1),
    UNSIGNED(2),
    XYZ_FLOAT_MOTOR(3),
    FLOATING(4),
    XYZ_CENTERED_MOTOR(5),
    XYZ_CENTERED_MOTOR_FLEX(6),
    XYZ_MM_MOTOR(7),
    XYZ_MM_SIGNED(8);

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
        // Any unknown code, such as 9, reads as UNDEFINED, the same as code 0.
        return UNDEFINED;
    }
}
