package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Path;

/**
 * Opens files and folders with the desktop's own applications.
 */
public final class DesktopUtils {

    private DesktopUtils() {
    }

    /** Opens the file or folder; false if the desktop cannot open it. */
    public static boolean open(Path path) {
        // Support is checked first, since getDesktop throws on platforms without a desktop.
        if (path == null || !Desktop.isDesktopSupported()
                || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            return false;
        }
        try {
            Desktop.getDesktop().open(path.toFile());
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
