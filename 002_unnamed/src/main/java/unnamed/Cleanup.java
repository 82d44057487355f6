package unnamed;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * The value of a file field: the text typed or chosen, the type the field stands for (a path, a file or a folder),
 * and whether the file must exist; with helpers to open files with the desktop and to prepare and empty working
 * folders.
 */
public class Cleanup {

    private final String text;

    private Class<?> type;

    private final boolean mustExist;

    /** An empty value. */
    public Cleanup() {
        this("", null, false);
    }

    public Cleanup(String text, Class<?> type) {
        this(text, type, false);
    }

    public Cleanup(String text, Class<?> type, boolean mustExist) {
        // Null becomes empty and blanks are trimmed, so " a.txt " and "a.txt" are equal values.
        this.text = text == null ? "" : text.trim();
        this.type = type;
        this.mustExist = mustExist;
    }

    /** The value of a chosen path. */
    public Cleanup(Path path) {
        // A null path gives an empty value, still typed as Path.
        this(path == null ? "" : path.toString(), Path.class, false);
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        // The type is part of equals and hashCode, so changing it on a value held in a hash set,
        // or used as a map key, loses it there.
        this.type = type;
    }

    /** True when the field only accepts files that exist. */
    public boolean mustExist() {
        return mustExist;
    }

    public boolean isEmpty() {
        return text.isEmpty();
    }

    /** The path the text names, or null when it is empty or no valid path. */
    public Path getPath() {
        return resolve(false);
    }

    /**
     * The absolute path the text names, or null when it is empty or no valid path; with {@code create} the
     * folders up to it are created.
     */
    public Path resolve(boolean create) {
        if (text.isEmpty()) {
            return null;
        }
        Path path;
        try {
            // Relative text is taken from the working folder and normalized: "a/../b.txt" becomes
            // b.txt in the working folder.
            path = Paths.get(text).toAbsolutePath().normalize();
        } catch (InvalidPathException e) {
            return null;
        }
        // A folder that doesn't exist yet counts as a file here, so with create only its parent
        // folder is made.
        Path folder = isFolder() ? path : path.getParent();
        if (create && folder != null) {
            try {
                Files.createDirectories(folder);
            } catch (IOException e) {
                // A folder that can't be created throws UncheckedIOException instead of returning
                // a path.
                throw new UncheckedIOException(e);
            }
        }
        return path;
    }

    /** True when the text names an existing folder. */
    private boolean isFolder() {
        // Relative to the working folder, as in resolve, so both look at the same place.
        Path path = Paths.get(text);
        return Files.isDirectory(path);
    }

    /** True when the named file or folder exists. */
    public boolean exists() {
        Path path = getPath();
        // Empty or invalid text counts as not existing.
        return path != null && Files.exists(path);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Cleanup other)) {
            return false;
        }
        return text.equals(other.text) && Objects.equals(type, other.type) && mustExist == other.mustExist;
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, type, mustExist);
    }

    @Override
    public String toString() {
        return text;
    }

    /** Opens the file or folder with the desktop's application for it. */
    public static void open(File file) {
        // Without desktop support, opening does nothing and reports nothing.
        if (file == null || !Desktop.isDesktopSupported()) {
            return;
        }
        try {
            Desktop.getDesktop().open(file);
        } catch (IOException e) {
            // An IOException, such as no application for the file type, is passed on unchecked;
            // Desktop throws IllegalArgumentException for a missing file.
            throw new UncheckedIOException(e);
        }
    }

    /** Opens the file or folder the link's text names. */
    public static void open(Object link) {
        if (link instanceof File file) {
            open(file);
        } else if (link instanceof Path path) {
            open(path.toFile());
        } else if (link != null) {
            // Any other object is taken as a path by its text; null opens nothing.
            open(new File(link.toString()));
        }
    }

    /** The working folder {@code name} under the temporary folder; created when {@code create}. */
    public static Path resolvePath(String name, boolean create) {
        // A name with separators gives nested folders under the temporary folder.
        Path path = Paths.get(System.getProperty("java.io.tmpdir"), name);
        if (create) {
            try {
                Files.createDirectories(path);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return path;
    }

    /** Deletes everything inside the folder, keeping the folder. */
    public static void clean(Path folder) {
        // A null or missing folder, or a plain file, is left alone.
        if (folder == null || !Files.isDirectory(folder)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(folder)) {
            // Reverse order puts each entry's contents ahead of the entry, so a folder is already
            // empty when it is deleted; the folder itself is kept.
            List<Path> inside = walk.filter(p -> !p.equals(folder)).sorted(Comparator.reverseOrder()).toList();
            for (Path p : inside) {
                // The first delete that fails stops the loop and leaves the remaining entries in
                // place.
                Files.delete(p);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
