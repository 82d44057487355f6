package unnamed;

/**
 * The application log under the name the licence code uses: the same logger as {@link Log#logger}.
 */
public final class Logger {

    /**
     * The same instance as Log.logger, taken when this class is initialised.
     */
    public static final org.apache.logging.log4j.Logger logger = Log.logger;

    private Logger() {
    }
}
