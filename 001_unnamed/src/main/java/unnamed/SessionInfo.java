package unnamed;

import java.util.UUID;

/**
 * Facts about the running session of the application.
 */
public final class SessionInfo {

    private static final String sessionId = UUID.randomUUID().toString();

    private SessionInfo() {
    }

    /** An id made once per run of the application, to tell its outputs apart from other runs'. */
    public static String getSessionId() {
        return sessionId;
    }
}
