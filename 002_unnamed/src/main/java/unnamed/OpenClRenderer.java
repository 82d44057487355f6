package unnamed;

/**
 * Base of the renderers that draw with OpenCL. Their diagnostics follow the application's debug mode (see
 * {@link DebugMode}): in a debug run they take the slower, checked paths and write their debug output; in a release
 * run they don't.
 */
public abstract class OpenClRenderer {

    /** Whether this is a debug run: the renderers check their work and write debug output. */
    public static boolean isDebug() {
        return DebugMode.isDebug();
    }

    /** Whether this is a release run: no checks, no debug output. */
    public static boolean isRelease() {
        return !isDebug();
    }
}
