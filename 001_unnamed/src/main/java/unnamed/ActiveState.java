package unnamed;

/**
 * Whether the point cloud import is active: set while an import runs.
 */
public final class ActiveState {

    /**
     * Volatile, so a value set by the thread running an import is seen at once by the threads that
     * read it.
     */
    private static volatile boolean active;

    private ActiveState() {
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isInactive() {
        return !active;
    }

    public static void setActive(boolean value) {
        active = value;
    }
}
