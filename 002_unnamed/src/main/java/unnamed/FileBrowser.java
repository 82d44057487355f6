package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Path;

/**
 * Opens folders in the system's file browser.
 */
public final class FileBrowser {

    private FileBrowser() {
    }

    /** @return true if the folder was handed to the file browser */
    public static boolean open(Path folder) {
        // Checked first so that a headless or limited desktop gives false instead of an exception.
        if (folder == null || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            return false;
        }
        try {
            Desktop.getDesktop().open(folder.toFile());
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Log.logger.error("cannot open " + folder, e);
            return false;
        }
    }
}
