package unnamed;

import java.util.Locale;

/**
 * The formats of point-cloud files: each names its files by a prefix taken from the format's name, a page number
 * for the files of a format that is split into pages, and the format's extension.
 */
public enum FormatType {
    /**
     * Several constants share "bin", so only the prefix tells their files apart.
     */
    LOCATOR_LEGACY("bin"),
    LOCATOR_V1("bin"),
    OCTREE_LEGACY("bin"),
    OCTREE_V1("bin"),
    FORMAT_POINT_CLOUD_DEFAULT("xml");

    private final FileExtension extension;

    FormatType(String extension) {
        // Each constant builds its FileExtension once, when the enum is loaded.
        this.extension = new FileExtension(extension);
    }

    /** The start of the names of the format's files: the format's name in lower case. */
    public String namePrefix() {
        // For example, OCTREE_V1 gives "octree_v1", and its page 3 file starts "octree_v1_3".
        return name().toLowerCase(Locale.ROOT);
    }

    /** The name of the format's file of the given page: prefix, page number and extension. */
    public String name(int pageIndex) {
        // Pages are joined to the prefix with '_', so prefixes ending in a digit could read alike.
        return extension.appendExtension(namePrefix() + "_" + pageIndex, true);
    }

    /** The extension of the format's files. */
    public FileExtension pathType() {
        return extension;
    }

    /** The name of the format's main file: prefix and extension. */
    public String getFileName() {
        return extension.appendExtension(namePrefix(), true);
    }

    /** Same as {@link #getFileName()}. */
    public String fileName() {
        return getFileName();
    }
}
