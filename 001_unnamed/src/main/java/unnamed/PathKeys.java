package unnamed;

/**
 * The options naming the folders a launched tool reads from and writes to; each is passed on its
 * command line followed by the folder.
 */
public enum PathKeys {
    /**
     * The option text is passed as written, with the folder as the next argument.
     */
    FOLDER_INPUT_PATH("--input-folder"),
    FOLDER_OUTPUT_PATH("--output-folder");

    private final String value;

    PathKeys(String value) {
        this.value = value;
    }

    /** The option as written on the command line. */
    public String getValue() {
        return value;
    }
}
