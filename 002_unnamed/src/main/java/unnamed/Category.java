package unnamed;

/**
 * Category of a check finding on imported line and equipment data, and the document categories a check runs for
 * (subscriptions and validation processes).
 */
public enum Category {
    /**
     * Codes are stored with document types, so changing one stops it matching values already
     * stored.
     */
    LINECHECK_COORDINATES(1),
    LINECHECK_STATION_NAME(2),
    LINECHECK_STATE_MISSING(3),
    LINECHECK_STATE_DONE_WITH_TWO_EQUIPMENT(4),
    LINECHECK_STATE_DONE_WITHOUT_EQUIPMENT(5),
    LINECHECK_STATE_DELETE_WITH_EQUIPMENT(6),
    EQUIPMENTCHECK_DUPLICATED(7),
    FILECHECK_HEADER(8),
    LOCATORCHECK_NOT_FOUND(9),
    RF_ALREADY_EXISTS_IN_DE(10),
    /**
     * Codes 11 to 19 are unused.
     */
    Subscriptions(20),
    ValidationProcess(21);

    /** The program-wide pass counter of the checks. */
    private static int counter;

    private final int code;

    Category(int code) {
        this.code = code;
    }

    /** The category's code, as stored with the document type it applies to. */
    public int getCode() {
        return code;
    }

    /** The category's name as words: LINECHECK_STATE_MISSING gives "Linecheck state missing". */
    public String getCategory() {
        String words = name().replace('_', ' ').toLowerCase(java.util.Locale.ROOT);
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** The flags a check starts with: none raised. */
    public static int defaultFlags() {
        return 0;
    }

    /**
     * Both accessors lock the class, so a read sees the last value set; a read followed by a set
     * is still two separate steps.
     */
    public static synchronized int getCounter() {
        return counter;
    }

    public static synchronized void setCounter(int value) {
        counter = value;
    }
}
