package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Raster image file formats that the program reads and writes, with their file extension and the
 * format name that {@link javax.imageio.ImageIO} knows them by.
 */
public enum ImageFormat {
    PNG("png", "png", true, true),
    JPG("jpg", "jpeg", false, false),
    /**
     * UNKNOWN has no extension and matches no extension, so lookups return it only when nothing
     * else fits.
     */
    UNKNOWN("", "", false, false);

    /** Formats tried, in order, for colour and gray images. */
    public static final ImageFormat[] JPG_IMAGE_TYPES = { JPG, PNG };
    /** Formats tried, in order, for images that need lossless storage or an alpha channel. */
    public static final ImageFormat[] PNG_IMAGE_TYPES = { PNG, JPG };
    /** Formats tried, in order, when an image is located on disk without a known extension. */
    public static final ImageFormat[] LOC_IMAGE_TYPES = { JPG, PNG };

    private final String extension;
    private final String formatName;
    private final boolean lossless;
    private final boolean alpha;

    ImageFormat(String extension, String formatName, boolean lossless, boolean alpha) {
        this.extension = extension;
        this.formatName = formatName;
        this.lossless = lossless;
        this.alpha = alpha;
    }

    /** The extension with its leading dot, e.g. ".jpg"; empty for {@link #UNKNOWN}. */
    public String getExtension() {
        return extension.isEmpty() ? "" : "." + extension;
    }

    public String extension() {
        return getExtension();
    }

    public String getDottedExtension() {
        return getExtension();
    }

    /** The informal format name used by ImageIO writers. */
    public String getFormatName() {
        return formatName;
    }

    public boolean isLossless() {
        return lossless;
    }

    public boolean hasAlpha() {
        return alpha;
    }

    private boolean matchesExtension(String ext) {
        if (ext == null || this == UNKNOWN) {
            return false;
        }
        String e = ext.startsWith(".") ? ext.substring(1) : ext;
        // Locale.ROOT keeps the lowercasing independent of the user's locale, so "PNG" always
        // becomes "png".
        e = e.toLowerCase(Locale.ROOT);
        if (this == JPG) {
            // Both spellings match JPG, though its own extension is "jpg".
            return e.equals("jpg") || e.equals("jpeg");
        }
        return e.equals(extension);
    }

    /** Returns the file name with this format's extension, replacing a present image extension. */
    public String withExtension(String fileName) {
        return withExtension(fileName, true);
    }

    /**
     * @param replace if true an existing extension of another image format is replaced, otherwise
     *                the extension is only appended when the name does not already carry it.
     */
    public String withExtension(String fileName, boolean replace) {
        int dot = fileName.lastIndexOf('.');
        // A dot at index 0, or one inside a folder name, is not taken for an extension.
        if (dot > 0 && dot > fileName.lastIndexOf(File.separatorChar)) {
            String ext = fileName.substring(dot + 1);
            // For example, JPG keeps "a.jpeg" unchanged, turns "a.png" into "a.jpg" when
            // replacing, and turns "a.txt" into "a.txt.jpg".
            if (matchesExtension(ext)) {
                return fileName;
            }
            if (replace && forExtension(ext) != UNKNOWN) {
                return fileName.substring(0, dot) + getExtension();
            }
        }
        return fileName + getExtension();
    }

    public String addExtension(String fileName) {
        return withExtension(fileName, false);
    }

    public Path appendExtension(Path path, boolean replace) {
        Path name = path.getFileName();
        // A path with no name, such as a root, is returned unchanged.
        if (name == null) {
            return path;
        }
        return path.resolveSibling(withExtension(name.toString(), replace));
    }

    public Path adjustPath(Path path, boolean replace) {
        return appendExtension(path, replace);
    }

    /** Same as {@link #appendExtension(Path, boolean)}. */
    public Path resolve(Path path, boolean replace) {
        return appendExtension(path, replace);
    }

    public ExtensionFileFilter toFilter() {
        // For example, PNG gives the description "PNG (*.png)".
        return new ExtensionFileFilter(name() + " (*" + getExtension() + ")", new FileExtension(extension));
    }

    public static ImageFormat forExtension(String ext) {
        for (ImageFormat format : values()) {
            if (format.matchesExtension(ext)) {
                return format;
            }
        }
        return UNKNOWN;
    }

    public static ImageFormat forFileName(String fileName) {
        if (fileName == null) {
            return UNKNOWN;
        }
        int dot = fileName.lastIndexOf('.');
        // Only the last extension counts: "scan.tar.png" is PNG, and "scan" is UNKNOWN.
        return dot < 0 ? UNKNOWN : forExtension(fileName.substring(dot + 1));
    }

    public static ImageFormat formatOf(String fileName) {
        return forFileName(fileName);
    }

    public static ImageFormat fromFile(File file) {
        return file == null ? UNKNOWN : forFileName(file.getName());
    }

    public static ImageFormat forPath(Path path) {
        return path == null || path.getFileName() == null ? UNKNOWN : forFileName(path.getFileName().toString());
    }

    public static ImageFormat fromPath(Path path) {
        return forPath(path);
    }

    public static ImageFormat of(FileExtension extension) {
        return extension == null ? UNKNOWN : forExtension(extension.getExtension());
    }
}
