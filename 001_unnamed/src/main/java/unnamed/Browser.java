package unnamed;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A link to a file or folder that can be opened with the desktop's own application. The static
 * methods open a path directly.
 */
public class Browser {

    private final Path path;

    public Browser(Path path) {
        this.path = path;
    }

    /** A link read from text; kind is the class the text stands for (Path or File). */
    public Browser(String text, Class<?> kind) {
        if (kind != Path.class && kind != File.class) {
            throw new IllegalArgumentException("not a file link: " + kind);
        }
        // Null or empty text gives a link with no path: open() returns false and toString()
        // returns "".
        this.path = text == null || text.isEmpty() ? null : Paths.get(text);
    }

    public Path getPath() {
        return path;
    }

    public Path toPath() {
        return path;
    }

    public File getFile() {
        return path == null ? null : path.toFile();
    }

    /** Opens the linked file with its application; false if there is none or it fails. */
    public boolean open() {
        return path != null && open(path);
    }

    /** Opens the file or folder with the desktop's application; false if that fails. */
    public static boolean open(Path path) {
        // In a headless setting, or without an open action, this reports false instead of
        // throwing.
        if (path == null || !Desktop.isDesktopSupported()
                || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            return false;
        }
        try {
            // Throws IOException when no application handles the file or it fails to start, and
            // IllegalArgumentException when the file does not exist.
            Desktop.getDesktop().open(path.toFile());
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Log.logger.warn("cannot open " + path + ": " + e.getMessage());
            return false;
        }
    }

    public static boolean open(File file) {
        return file != null && open(file.toPath());
    }

    /** Opens the folder of path (path itself if it is a folder). */
    public static boolean openDirectory(Path path) {
        if (path == null) {
            return false;
        }
        // A missing path is not a directory, so its parent is opened. A bare name with no parent
        // gives false.
        Path dir = Files.isDirectory(path) ? path : path.getParent();
        return dir != null && open(dir);
    }

    @Override
    public String toString() {
        return path == null ? "" : path.toString();
    }
}
