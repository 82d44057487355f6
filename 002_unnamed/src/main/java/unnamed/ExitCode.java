package unnamed;

/**
 * Outcomes with which the program ends, each with its process exit status.
 */
public enum ExitCode {
    /**
     * The codes equal the ordinals here, but getCode, not ordinal(), gives the exit status.
     */
    SUCCESS(0),
    FAILED(1),
    USER_ABORT(2),
    LICENCE_REJECTED(3),
    NOTALLOAWED_BYADMIN(4),
    NO_PROJECT(5),
    PROJECT_SECURITY(6),
    DUPLICATE_PROJECT(7);

    private final int code;

    ExitCode(int code) {
        this.code = code;
    }

    /** The process exit status for this outcome. */
    public int getCode() {
        return code;
    }
}
