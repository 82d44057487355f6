package unnamed;

/**
 * The application's log under the name some classes use: the loggers and formatters of
 * {@link Log}.
 */
public class AppLog extends Log {

    protected AppLog() {
    }

    /** The exception with its stack trace, as one text. */
    public static String formatException(Throwable throwable) {
        // Gives the same text as describe(), under this name.
        return describe(throwable);
    }
}
