package unnamed;

import java.nio.file.Path;

/**
 * Opens folders in the desktop's file manager.
 */
public final class DesktopUtil {

    private DesktopUtil() {
    }

    /** Opens the folder of path (path itself if it is a folder); false if that fails. */
    public static boolean openDirectory(Path path) {
        // The result of Browser.openDirectory is returned unchanged.
        return Browser.openDirectory(path);
    }
}
