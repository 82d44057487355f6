package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * A file-name extension used as a key for formats, filters and themes: a {@link FileExtension}
 * with the lookups and file-name helpers this part uses.
 */
public class ExtensionKey extends FileExtension {

    /** Matches any extension ("*"). */
    public static final ExtensionKey DEFAULT = new ExtensionKey((String) null);

    /** Extension of zip containers. */
    public static final ExtensionKey CONTAINER = new ExtensionKey("zip");

    /**
     * @param fileNameOrExtension file name, or extension with or without its dot
     */
    public ExtensionKey(String fileNameOrExtension) {
        super(fileNameOrExtension);
    }

    public ExtensionKey(File file) {
        super(file);
    }

    public ExtensionKey(Path path) {
        // A path with no file name, such as a root, gives an empty name instead of failing.
        super(path.getFileName() == null ? "" : path.getFileName().toString());
    }

    public static ExtensionKey fromFileName(String fileName) {
        // Only the part after the last dot is kept, e.g. "model.step" gives "step"; a name without
        // a dot gives "".
        return new ExtensionKey(FilenameUtils.getExtension(fileName));
    }

    public static ExtensionKey fromFile(File file) {
        return fromFileName(file.getName());
    }

    public static ExtensionKey forFile(File file) {
        return fromFile(file);
    }

    public static ExtensionKey fromPath(Path path) {
        return fromFileName(path.getFileName() == null ? "" : path.getFileName().toString());
    }

    /** The bare extensions of the keys, e.g. for a FileNameExtensionFilter. */
    public static String[] toExtensions(List<ExtensionKey> keys) {
        // The extensions come out in the same order as the keys.
        return keys.stream().map(FileExtension::getExtension).toArray(String[]::new);
    }

    /** Whether the path's file name has this extension (see {@link #matches(File)}). */
    public boolean accepts(Path path) {
        // A null path matches nothing.
        return path != null && matches(path.toFile());
    }

    /** Same as {@link #matches(File)}. */
    public boolean accepts(File file) {
        return matches(file);
    }

    /** Whether the file's name has this extension (ignoring case). */
    public boolean matches(File file) {
        // The key "*" matches every file. Otherwise case is ignored, so "A.STL" matches "stl".
        return file != null && ("*".equals(getExtension())
                || FilenameUtils.getExtension(file.getName()).equalsIgnoreCase(getExtension()));
    }

    /**
     * The file name with this extension.
     *
     * @param replace replace another extension the name has, rather than append
     */
    public String apply(String fileName, boolean replace) {
        // A name that already carries this extension, in any case, is returned as it is. So
        // "part.STL" stays unchanged for "stl", and applying twice never doubles the extension.
        if (FilenameUtils.getExtension(fileName).equalsIgnoreCase(getExtension())) {
            return fileName;
        }
        // With replace, only the last extension is dropped before this one is added. Without it,
        // this extension follows the old one.
        String base = replace ? FilenameUtils.removeExtension(fileName) : fileName;
        return base + getDottedExtension();
    }

    /**
     * The file, with this extension appended if asked and if it does not have it yet.
     */
    public File resolve(File file, boolean appendExtension) {
        // Nothing is appended for a null file, when not asked, or when the name already matches.
        if (file == null || !appendExtension || matches(file) || "*".equals(getExtension())) {
            return file;
        }
        return new File(file.getPath() + getDottedExtension());
    }
}
