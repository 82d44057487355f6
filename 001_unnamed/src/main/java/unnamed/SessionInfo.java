package unnamed;

/**
 * Facts about the running session of the application.
 */
public final class SessionInfo {

    /**
     * Unset (null) by default: the mesh generation task, its only reader, then checks its bounds before each point
     * and entry and only detects blobs where regions were found.
     */
    private static volatile String sessionId;

    private SessionInfo() {
    }

    /** The session id, or null while none is set. */
    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String value) {
        // The field is volatile, so a value set on one thread is seen by readers on others.
        sessionId = value;
    }
}
