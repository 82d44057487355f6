package unnamed;

/**
 * The dialog mode that the feature questions of the current thread are asked under; bind sets
 * it, current reads it back (null before any bind).
 */
public class DomainBinder {

    /**
     * Per thread, so a bind on one thread is not seen by others; nothing here ever clears it.
     */
    private static final ThreadLocal<DialogMode> bound = new ThreadLocal<>();

    public static void bind(DialogMode mode) {
        bound.set(mode);
    }

    public static DialogMode current() {
        return bound.get();
    }
}
