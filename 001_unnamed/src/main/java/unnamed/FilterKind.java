package unnamed;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.FileChooser;

/**
 * Kinds of data an import format gives: a point cloud, a group of objects, or nothing. Each kind
 * finds its formats among the known formats ({@link FileDocument#formats}).
 */
public enum FilterKind {
    CLOUD,
    GROUP,
    NONE;

    /** The known formats of this kind. */
    private List<FilterItem> formats() {
        // Rebuilt on every call, so formats added later are seen; the order follows the known
        // formats.
        List<FilterItem> list = new ArrayList<>();
        for (FilterItem item : FileDocument.formats) {
            if (item != null && item.getKind() == this) {
                list.add(item);
            }
        }
        return list;
    }

    private static boolean reads(FilterItem item, FileExtension extension) {
        FileExtension[] filters = item.getExtensionFilters();
        if (filters == null || extension == null) {
            return false;
        }
        for (FileExtension f : filters) {
            // Case is ignored, so "ABC" and "abc" match; null entries in the array are skipped.
            if (f != null && f.getExtension().equalsIgnoreCase(extension.getExtension())) {
                return true;
            }
        }
        return false;
    }

    /** The format of this kind that reads files with the extension, or null. */
    public FilterItem find(FileExtension extension) {
        // The first format in order wins when several of this kind share an extension.
        for (FilterItem item : formats()) {
            if (reads(item, extension)) {
                return item;
            }
        }
        return null;
    }

    /** The format of this kind that reads files with the extension, or {@link FilterItem#UNDEFINED}. */
    public FilterItem formatFor(FileExtension extension) {
        FilterItem item = find(extension);
        // Never null, so callers need no null check.
        return item != null ? item : FilterItem.UNDEFINED;
    }

    /**
     * The model file format of that extension if this kind reads it (groups read the model
     * formats), else null.
     */
    public FileFormat accepts(FileExtension extension) {
        // Only GROUP maps to model formats; every other kind always gives null.
        if (this != GROUP || extension == null) {
            return null;
        }
        for (FileFormat format : FileFormat.values()) {
            if (format.getExtension().equalsIgnoreCase(extension.getExtension())) {
                return format;
            }
        }
        return null;
    }

    /**
     * File chooser filters for the formats of this kind.
     *
     * @param allSupported first add one filter of all their extensions
     * @param anyFile      last add a filter accepting every file
     */
    public List<FileChooser.ExtensionFilter> getExtensionFilters(boolean allSupported, boolean anyFile) {
        List<FileChooser.ExtensionFilter> filters = new ArrayList<>();
        List<String> all = new ArrayList<>();
        for (FilterItem item : formats()) {
            FileExtension[] exts = item.getExtensionFilters();
            // Formats without extensions get no filter and add nothing to the combined one.
            if (exts == null || exts.length == 0) {
                continue;
            }
            List<String> globs = new ArrayList<>();
            for (FileExtension e : exts) {
                globs.add("*" + e.getDottedExtension());
            }
            all.addAll(globs);
            filters.add(new FileChooser.ExtensionFilter(item.getTitle(), globs));
        }
        if (allSupported && !all.isEmpty()) {
            // Added after the loop so it holds every gathered extension, then put first; it is
            // named after the constant, e.g. CLOUD.
            filters.add(0, new FileChooser.ExtensionFilter(name(), all));
        }
        if (anyFile) {
            // Appended after all per-format filters, so it is always last.
            filters.add(new FileChooser.ExtensionFilter("*", "*.*"));
        }
        return filters;
    }
}
