package unnamed;

/**
 * Debug switches read once from system properties.
 */
public final class DebugSettings {

    /** Whether gizmos log what they do (system property "debug.verbose"). */
    public static final boolean verbose = Boolean.getBoolean("debug.verbose");

    /**
     * Holds only switches read when the class loads, so it has no instances.
     */
    private DebugSettings() {
    }
}
