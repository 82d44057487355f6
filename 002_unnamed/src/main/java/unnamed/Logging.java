package unnamed;

/**
 * The application's log under another name: all members are those of {@link Log}.
 */
public class Logging extends Log {

    /**
     * Private, so the class is only used by name and never instantiated.
     */
    private Logging() {
    }
}
