package unnamed;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Application-wide text settings: the charset that configuration files are read in, the version and path separator
 * written into job files, and whether global input handling is on (it is switched off while a file dialog is open).
 */
public final class StringTable {

    /** The charset of configuration and scene files. */
    public static final Charset title = StandardCharsets.UTF_8;

    /**
     * volatile, so a change is seen at once by other threads.
     */
    private static volatile boolean enabled = true;
    private static String[] entries;

    private StringTable() {
    }

    /** Switches global input handling off (while a modal file dialog is open) and on again. */
    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** The shared entry table, or null if none was set. */
    public static String[] entries() {
        return entries;
    }

    public static void setEntries(String[] values) {
        entries = values;
    }

    /** The file-name separator of this platform. */
    public static String getSeparator() {
        return File.separator;
    }

    /** The program's version from its jar manifest, or "dev" when it runs from classes. */
    public static String getVersion() {
        // getPackage may be null, and the implementation version is null without a manifest, as
        // when running from classes.
        String version = StringTable.class.getPackage() != null
                ? StringTable.class.getPackage().getImplementationVersion() : null;
        return version != null ? version : "dev";
    }

    /** The properties of a node that holds elements from this change source: its code and label. */
    public static ConfigMap buildFlags(ChangeSource source) {
        ConfigMap flags = new ConfigMap();
        // A null source gives an empty map.
        if (source != null) {
            flags.put("code", source.getCode());
            flags.put("label", source.getLabel());
        }
        return flags;
    }
}
