package unnamed;

/**
 * The application's log under another name: all members are those of {@link Log}.
 */
public class LogUtils extends Log {

    /**
     * Private: the class is used only for the static members it inherits from Log.
     */
    private LogUtils() {
    }
}
