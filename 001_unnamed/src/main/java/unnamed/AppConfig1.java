package unnamed;

/**
 * The application's log under the name the entry tasks use: the loggers and formatters of
 * {@link Log}.
 */
public class AppConfig1 extends Log {

    protected AppConfig1() {
    }

    /** The exception with its stack trace, as one text. */
    public static String formatException(Throwable throwable) {
        // The same text as describe gives; only the name differs.
        return describe(throwable);
    }
}
