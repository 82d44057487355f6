package unnamed;

/**
 * Where the tile images of a page (a station's image) are kept: the page, and the grid settings that say how its
 * image is cut into tiles.
 */
public class MediaStore {

    /** How the image file of each request is named. */
    @FunctionalInterface
    public interface FileNamer {
        String getFileName(ConvertRequest request);
    }

    /** Names a request's image by the request's label: equal requests name the same image. */
    public static final FileNamer LABEL_NAMER = ConvertRequest::getLabel;

    private final Element2 page;
    private final GridSettings gridSettings;
    private final FileNamer fileNamer = LABEL_NAMER;

    public MediaStore(Element2 page, GridSettings gridSettings) {
        this.page = page;
        // A missing grid setting falls back to the defaults, so getGridSettings never returns
        // null.
        this.gridSettings = gridSettings != null ? gridSettings : new GridSettings();
    }

    public Element2 getPage() {
        return page;
    }

    public GridSettings getGridSettings() {
        return gridSettings;
    }

    public FileNamer getFileNamer() {
        return fileNamer;
    }

    /** The folder the images are kept in: the page's folder. */
    public java.nio.file.Path getDirectory() {
        // This throws NullPointerException when the store has no page, though accepts allows a
        // null page.
        return page.getDirectory();
    }

    /**
     * The link to the request's image: the first of its files in the store's folder (named by the file namer, with
     * the extension of one of the image types kept) that exists, else the one of the first type.
     */
    public ImageLink get(ConvertRequest request) {
        java.nio.file.Path base = getDirectory().resolve(fileNamer.getFileName(request));
        // Types are tried in order and the first existing file wins, so the order of
        // LOC_IMAGE_TYPES sets the priority.
        for (ImageFormat format : ImageFormat.LOC_IMAGE_TYPES) {
            java.nio.file.Path file = format.resolve(base, false);
            if (java.nio.file.Files.isRegularFile(file)) {
                return new ImageLink(file);
            }
        }
        // When no file exists, the path of the first type is returned, which is where such an
        // image would be written.
        return new ImageLink(ImageFormat.LOC_IMAGE_TYPES[0].resolve(base, false));
    }

    /** The request's image, read from its file in the store when first asked for. */
    public core.ImageMeta getMeta(ConvertRequest request) {
        return new core.ImageMeta(get(request).getPath(), null);
    }

    /** The image kept for the request (such as a depth image), or null when the store has no file for it. */
    public core.Thumbnail getThumbnail(ConvertRequest request) {
        java.nio.file.Path file = get(request).getPath();
        // A folder at that path also counts as missing and gives null.
        return java.nio.file.Files.isRegularFile(file) ? new core.Thumbnail(file) : null;
    }

    /**
     * Stores the image of the request in the format given and, when there is one, the image that goes with it (see
     * {@link #getThumbnail}) as that of the request's depth mode.
     *
     * @param overwrite replace files that exist; else they are kept
     * @return whether the image was written
     */
    public boolean write(ConvertRequest request, java.awt.image.BufferedImage image, core.Thumbnail thumbnail,
            ImageFormat format, boolean overwrite) throws java.io.IOException {
        java.nio.file.Path target = format.resolve(getDirectory().resolve(fileNamer.getFileName(request)), false);
        // Without overwrite, an existing target is left as it is and nothing is written, not even
        // the depth image.
        if (!overwrite && java.nio.file.Files.exists(target)) {
            return false;
        }
        // toAbsolutePath gives a bare file name a parent folder, which getParent would otherwise
        // return as null.
        java.nio.file.Files.createDirectories(target.toAbsolutePath().getParent());
        if (!ImageUtil.write(image, target, format)) {
            throw new java.io.IOException("cannot write " + target);
        }
        if (thumbnail != null) {
            ConvertRequest depth = request.withMode(ColorMode.DEPTH);
            // The depth file takes the extension of the thumbnail's own file, not of format.
            java.nio.file.Path depthFile = getDirectory().resolve(fileNamer.getFileName(depth)
                    + org.apache.commons.io.FilenameUtils.EXTENSION_SEPARATOR
                    + org.apache.commons.io.FilenameUtils.getExtension(thumbnail.getPath().toString()));
            if (overwrite || !java.nio.file.Files.exists(depthFile)) {
                // REPLACE_EXISTING is needed for the overwrite case, because copy fails on an
                // existing file without it.
                java.nio.file.Files.copy(thumbnail.getPath(), depthFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return true;
    }

    /** Whether the store has images for the request: those its page accepts. */
    public boolean accepts(ConvertRequest request) {
        return page != null && page.accepts(request);
    }
}
