package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * File checks and preparation for jobs; directory work is done by {@link FileUtils2}.
 */
public final class FileHelper {

    private FileHelper() {
    }

    /** Whether there is no file: a null file or one that does not exist. */
    public static boolean isMissing(File file) {
        return file == null || !file.exists();
    }

    /**
     * Deletes the file or directory tree.
     *
     * @param quietly ignore failures rather than throw them
     */
    public static void deleteRecursively(Path path, boolean quietly) {
        FileUtils2.delete(path, quietly);
    }

    /**
     * Creates the directory if missing.
     *
     * @param writable also require it to be writable
     * @return whether the directory is there (and writable if asked)
     */
    public static boolean ensureDirectory(Path dir, boolean writable) {
        return FileUtils2.ensureDirectory(dir, writable);
    }

    /**
     * Creates the file (and its directory) if missing.
     *
     * @param truncate empty an existing file
     * @return whether the file is there afterwards
     */
    public static boolean ensureFile(Path file, boolean truncate) {
        try {
            FileUtils2.createParentDirs(file);
            if (truncate) {
                // Writing no bytes with the default options creates the file, or cuts an existing
                // one to zero length.
                Files.write(file, new byte[0]);
            } else if (!Files.exists(file)) {
                Files.createFile(file);
            }
            // This is false when the path exists but is a directory or other non-regular file.
            return Files.isRegularFile(file);
        } catch (IOException | RuntimeException e) {
            Log.logger.warn("Cannot create " + file + ": " + e.getMessage());
            return false;
        }
    }
}
