package unnamed;

/**
 * The application's log under the name the model converters use: the loggers and formatters of
 * {@link Log}.
 */
public class AppLogger extends Log {

    /**
     * Only subclasses or classes of this package can call it.
     */
    protected AppLogger() {
    }
}
