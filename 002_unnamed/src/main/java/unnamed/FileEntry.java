package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A format documents are loaded from: the file-name extensions it reads and how it loads a document's file into
 * an analysis. Formats are registered with {@link #register(FileEntry)}; {@link #formatsFor(Path)} finds those that read a
 * file and {@link #UNKNOWN_FORMAT} stands for a file whose format is not known.
 */
public interface FileEntry {

    /** The registered formats, in the order they were registered. */
    List<FileEntry> FORMATS = new CopyOnWriteArrayList<>();

    /** The format of files whose format is not known: it reads no extension and loads nothing. */
    FileEntry UNKNOWN_FORMAT = new FileEntry() {
        @Override
        public List<ExtensionKey> getExtensions() {
            return Collections.emptyList();
        }

        @Override
        public Analysis2 loadDocument(DocumentSession session) {
            // Loading a file of unknown format always throws.
            throw new UnsupportedOperationException("the format of " + session.getFile() + " is not known");
        }
    };

    /** The file-name extensions the format reads. */
    List<ExtensionKey> getExtensions();

    /** The name of the format: by default its first extension in upper case, "" for a format without any. */
    default String getName() {
        List<ExtensionKey> extensions = getExtensions();
        // Locale.ROOT keeps the upper-casing independent of the default locale; for example "stl"
        // gives "STL".
        return extensions.isEmpty() ? "" : extensions.get(0).getExtension().toUpperCase(java.util.Locale.ROOT);
    }

    /** Loads the session's file in this format; null when the file holds nothing to load. */
    Analysis2 loadDocument(DocumentSession session) throws Exception;

    /** True when the file name carries one of the format's extensions. */
    default boolean accepts(Path path) {
        // Relies on ExtensionKey's equals to compare the extensions.
        ExtensionKey extension = new ExtensionKey(path);
        return getExtensions().contains(extension);
    }

    /** Registers the format, once. */
    static void register(FileEntry format) {
        // Null and UNKNOWN_FORMAT are never registered, and a format already present is not added
        // again.
        if (format != null && format != UNKNOWN_FORMAT && !FORMATS.contains(format)) {
            FORMATS.add(format);
        }
    }

    /**
     * The formats that read the file, the default ones ({@link DocumentSession#defaultFormats}) first, then the
     * registered ones, in their order (a new list the caller may change).
     */
    static List<FileEntry> formatsFor(Path path) {
        List<FileEntry> found = new ArrayList<>();
        // Default formats come first, so a caller taking the first format prefers them. A format
        // in both lists is listed twice.
        for (FileEntry format : DocumentSession.defaultFormats) {
            if (format.accepts(path)) {
                found.add(format);
            }
        }
        for (FileEntry format : FORMATS) {
            if (format.accepts(path)) {
                found.add(format);
            }
        }
        // A new list each call, empty when no format reads the file.
        return found;
    }
}
