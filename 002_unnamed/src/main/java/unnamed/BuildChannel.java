package unnamed;

/**
 * How the application was deployed; the code is stored in descriptors.
 */
public enum BuildChannel {
    /**
     * Codes are stored in descriptors, so existing codes must not change.
     */
    UNDEFINED(0, "Undefined"),
    SECUREDLAUNCHFILE(1, "Secured launch file");

    private final int code;

    private final String label;

    BuildChannel(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
