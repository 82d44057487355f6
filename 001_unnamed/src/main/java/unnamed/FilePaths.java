package unnamed;

import java.io.File;

/**
 * Path helpers of the file dialogs.
 */
public final class FilePaths {

    private FilePaths() {
    }

    /** the absolute file without "." and ".." parts; null stays null */
    public static File normalize(File file) {
        if (file == null) {
            return null;
        }
        // The path is made absolute against the working directory before normalizing, so ".." in a
        // relative path is resolved as well.
        return file.toPath().toAbsolutePath().normalize().toFile();
    }
}
