package unnamed;

import geometry.Matrix4dExt;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A format of files that can be imported: its name and panel text, the extensions it reads, the
 * kind of data it gives (cloud, group...), and how it turns a document into a file-tree node.
 */
public interface FilterItem {

    /** Panel text of formats that have no panel of their own. */
    LocalizedString DEFAULT_PANEL = LocalizedString.empty;

    /** The format of files whose format is not known. */
    FilterItem UNDEFINED = new NoOpFileFilter();

    String getLabel();

    LocalizedString getPanel();

    FileExtension[] getExtensionFilters();

    String getTitle();

    FilterKind getKind();

    boolean isGroup();

    boolean isReadOnly();

    boolean acceptsEntry(FileExtension entry);

    boolean matchesEntry(FileExtension entry);

    FileNode toNode(FileDocument document);

    /** Lists the format and the file's name and size; false if there is no such file. */
    default boolean describeFile(File file, ActiveModel model, StringListStore store, Matrix4dExt matrix) {
        // A missing file or a folder gives false and leaves the store untouched.
        if (file == null || !file.isFile()) {
            return false;
        }
        store.addEntry(getLabel(), file.getName());
        // The size is File.length in bytes, written as a plain decimal string.
        store.addEntry(getTitle(), String.valueOf(file.length()));
        return true;
    }

    /** Whether the format reads single files only (no folders). */
    default boolean isFileOnly() {
        // Overriding isGroup flips this as well, unless this method is overridden too.
        return !isGroup();
    }

    /** Whether the format's files are kept locally rather than on a server. */
    default boolean isLocal() {
        return true;
    }

    /** Whether the file name carries one of the format's extensions. */
    default boolean acceptsPath(Path path) {
        return FileUtils2.hasExtension(path, getExtensionFilters());
    }

    /** The known formats ({@link FileDocument#formats}) that accept the file, in their order. */
    static List<FilterItem> detect(Path path) {
        // Never null: empty when no format matches, and a file may match several formats.
        List<FilterItem> found = new ArrayList<>();
        for (FilterItem format : FileDocument.formats) {
            // Null entries and formats without extensions are skipped, so acceptsPath never sees a
            // null array.
            if (format != null && format.getExtensionFilters() != null && format.acceptsPath(path)) {
                found.add(format);
            }
        }
        return found;
    }
}
