package unnamed;

import java.io.File;
import java.nio.file.Path;

public class FileLocator {

    /**
     * The launcher's checks are strict: a check that succeeds ends there. (Without it an existing
     * admin folder would be refused and a licence read from a key would be asked for again.)
     */
    private static final boolean STRICT = true;

    /**
     * The launcher's lenient mode, in which its loops run once past an empty list and its option
     * handlers run on into the next ones, is off.
     */
    private static final boolean LENIENT = false;

    public static boolean isStrict() {
        return STRICT;
    }

    public static boolean isLenient() {
        return LENIENT;
    }

    /** The file of the given name in the folder. */
    public static File resolve(Path folder, String fileName) {
        // This follows Path.resolve: an absolute fileName replaces the folder, and a null folder
        // throws NullPointerException.
        return folder.resolve(fileName).toFile();
    }
}
