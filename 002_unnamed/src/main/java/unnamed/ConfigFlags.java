package unnamed;

import java.nio.ByteOrder;
import java.nio.file.Path;

/**
 * Switches and constants shared by the point-cloud readers and the report generators: the byte order of the tile
 * files, and the debug and tracking switches (system properties unnamed.debug and unnamed.track at start).
 */
public final class ConfigFlags {

    /** Byte order of the chunk headers in tile files. */
    public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    /**
     * Read once when the class loads; the setter replaces it afterwards. The field is volatile so
     * that a change made on one thread is seen by readers on other threads.
     */
    private static volatile boolean enabled = Boolean.getBoolean("unnamed.debug");
    private static volatile boolean active = Boolean.getBoolean("unnamed.track");

    private ConfigFlags() {
    }

    /** True if debug output is switched on. */
    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /** True if tracking is switched on. */
    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    // ---------------------------------------------------------------- one input source

    private Path path;
    /**
     * Only instances made by fromPath carry a path and a flag; the debug and tracking switches are
     * static and shared by all.
     */
    private boolean flag;

    /** An input source: the file at the given path with the flag it is read with. */
    public static ConfigFlags fromPath(Path path, boolean flag) {
        ConfigFlags source = new ConfigFlags();
        source.path = path;
        source.flag = flag;
        return source;
    }

    public Path getPath() {
        return path;
    }

    public boolean getFlag() {
        return flag;
    }
}
