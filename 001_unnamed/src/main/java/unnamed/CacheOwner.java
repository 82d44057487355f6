package unnamed;

import app.graphics.Filter;
import app.graphics.FilterStrategy;
import app.graphics.Grid;
import app.graphics.ImageRef;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Owner of the cached texture files of an entity: the directory they are stored in and the scheme their file
 * names follow, one file per texture format.
 */
public class CacheOwner {

    /** How the file of each texture format is named. */
    @FunctionalInterface
    public interface NamingScheme {
        String fileNameFor(TextureFormat format);
    }

    /** channel_scale[_1].png, in lower case: color_orig.png, depth_z.png... */
    public static final NamingScheme DEFAULT_NAMING = format -> String.format(Locale.ROOT, "%s_%s%s.png",
            format.getChannelType(), format.getLayout(), format.getPrimaryFlag() ? "_1" : "").toLowerCase(Locale.ROOT);

    private final Entity entity;
    private final Path storageDirectory;
    private final boolean readOnly;
    private NamingScheme namingScheme = DEFAULT_NAMING;

    /**
     * @param storageDirectory where the texture files are kept; null for the working directory
     * @param readOnly true if no texture files may be written there
     */
    public CacheOwner(Entity entity, Path storageDirectory, boolean readOnly) {
        this.entity = entity;
        // An empty path resolves file names against the working directory.
        this.storageDirectory = storageDirectory != null ? storageDirectory : Path.of("");
        this.readOnly = readOnly;
    }

    public Entity getEntity() {
        return entity;
    }

    public Path getStorageDirectory() {
        return storageDirectory;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public NamingScheme getNamingScheme() {
        return namingScheme;
    }

    public void setNamingScheme(NamingScheme namingScheme) {
        // Null restores the default, so pathFor always has a scheme to call.
        this.namingScheme = namingScheme != null ? namingScheme : DEFAULT_NAMING;
    }

    /** The file the texture of the given format is stored in. */
    public Path pathFor(TextureFormat format) {
        return storageDirectory.resolve(namingScheme.fileNameFor(format));
    }

    /** The file of the texture of the format that is there (in any image type the format is kept in), else pathFor's. */
    public Path locate(TextureFormat format) {
        java.io.File found = FileImageSource.findImageFile(this, format);
        // Falls back to pathFor's path even when no file is there, so the result may name a
        // missing file.
        return found != null ? found.toPath() : pathFor(format);
    }

    /** The cached image of the file, read when first asked for. */
    public ImageRef load(Path file) {
        return ImageRef.open(file, null);
    }

    /** The cached image of the texture of the format. */
    public ImageRef getImage(TextureFormat format) {
        return load(locate(format));
    }

    /** Same as {@link #getImage(TextureFormat)}. */
    public ImageRef getTexture(TextureFormat format) {
        return getImage(format);
    }

    /** The grid of point values of the texture of the format; null when its image can't be read. */
    public Grid getGrid(TextureFormat format) {
        return getGrid(format, null, false);
    }

    /**
     * Stores the image as the texture of the format, in the image type given, and the grid (the depth values that go
     * with it) as the depth texture of the format.
     * @param overwrite false to keep files that are there already
     * @return false when the store is read-only or the texture's file is there and is kept
     * @throws java.io.IOException when a file can't be written
     */
    public boolean save(TextureFormat format, BufferedImage image, Grid grid, ImageFormat type, boolean overwrite)
            throws java.io.IOException {
        if (readOnly) {
            return false;
        }
        Path target = type.resolve(pathFor(format), true);
        // Checked before anything is written. An existing file that is kept makes the whole save
        // return false, and no depth file is written either.
        if (!overwrite && java.nio.file.Files.exists(target)) {
            return false;
        }
        // toAbsolutePath comes first because a bare file name under the empty storage directory
        // has no parent, and createDirectories needs one.
        java.nio.file.Files.createDirectories(target.toAbsolutePath().getParent());
        // ImageIO.write returns false when no writer handles the format name. That is turned into
        // an error here.
        if (!javax.imageio.ImageIO.write(image, type.getFormatName(), target.toFile())) {
            throw new java.io.IOException("cannot write " + target);
        }
        if (grid != null) {
            // The depth file is always PNG at pathFor's name, whatever type the main image uses.
            // If writing it fails, the main image stays written.
            Path depthFile = pathFor(format.withChannelType(ColorMode.DEPTH));
            // Kept or replaced independently of the main image under the same overwrite rule.
            if (overwrite || !java.nio.file.Files.exists(depthFile)) {
                if (!javax.imageio.ImageIO.write(grid.toImage(), "png", depthFile.toFile())) {
                    throw new java.io.IOException("cannot write " + depthFile);
                }
            }
        }
        return true;
    }

    /**
     * The file of one tile of a station's tiled image, in the tile folder: its name is the template filled with the
     * station's stem, the label, the tile's row and column and the texture's name (see GridSettings.fileName), as a
     * JPEG file.
     */
    public static Path tilePath(int row, int column, Path folder, String label, String template, String stem,
            TextureFormat format) {
        // The placeholders are {0} stem, {1} label, {2} row, {3} column and {4} the texture's
        // name. MessageFormat applies its number format to the row and column, and single quotes
        // in the template act as escapes.
        String name = java.text.MessageFormat.format(template, stem, label, row, column,
                GridSettings.fileName(format, stem, false));
        return folder.resolve(name + ImageFormat.JPG.getExtension());
    }

    /** The cached image of the texture that the image key names (its channel type, layout and first flag). */
    public ImageRef getRef(ImageKey2 key) {
        // Rebuilds the format from the key, so the file is found the same way as for getImage.
        return getImage(new TextureFormat(key.getChannelType(), key.getLayout(), key.getPrimaryFlag()));
    }

    /**
     * The grid of point values of the texture of the format (a depth image), the observer watching the image.
     * @param required true to fail when the image can't be read; false to get null then
     */
    public Grid getGrid(TextureFormat format, Filter<? super BufferedImage> observer, boolean required) {
        ImageRef ref = getImage(format);
        if (observer != null) {
            // observe returns the reference used from here on. The original one is not read.
            ref = ref.observe(observer);
        }
        BufferedImage image = ref.getImage();
        if (image == null) {
            if (required) {
                throw new IllegalStateException("no readable image for " + format + " at " + ref.getPath());
            }
            return null;
        }
        // An image with an alpha channel is read with FORMAT_V1, any other with UNDEFINED.
        return Grid.fromImage(image, image.getColorModel().hasAlpha() ? FilterStrategy.FORMAT_V1 : FilterStrategy.UNDEFINED);
    }
}
